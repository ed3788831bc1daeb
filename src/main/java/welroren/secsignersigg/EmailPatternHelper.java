package welroren.secsignersigg;

/** The e-mail templates of the pattern types. */
public final class EmailPatternHelper {

   private EmailPatternHelper() {
   }

   /** The file name (stem) of the type's templates, or "" when no default group ships one. */
   public static String getPatternForEmailPatternTypeId(Integer patternTypeId) {
      String name = SecSignIdEmailGroup.getPatternFileNames().get(patternTypeId);
      if (name == null) {
         name = ServerEmailGroup.getPatternFileNames().get(patternTypeId);
      }
      return name == null ? "" : name;
   }
}
