package welroren.secsignersigg;

/**
 * The layout of an organisation: a custom layout folder (setting org.&lt;id&gt;.layout.folder)
 * whose files replace the server's templates, or none.
 */
public class OrgLayout {

   /** A folder of layout files. */
   public static class CustomLayout {

      private final String folder;

      CustomLayout(String folder) {
         this.folder = folder;
      }

      /** The named files of the layout that exist. */
      public SignatureFile[] loadFiles(String... names) {
         return ResourceLoader.loadFromFolder(folder, names);
      }

      @Override
      public String toString() {
         return folder;
      }
   }

   private final CustomLayout customLayout;

   OrgLayout(String folder) {
      customLayout = folder == null || folder.isBlank() ? null : new CustomLayout(folder);
   }

   public boolean hasCustomLayout() {
      return customLayout != null;
   }

   public CustomLayout getCustomLayout() {
      return customLayout;
   }
}
