package welroren.secsignersigg;

/** A stored file: its name, its content and, once signed, the signed content. */
public interface FileEntry {

   Long getId();

   /** The file name. */
   String getName();

   default String getFileName() {
      return getName();
   }

   default String getFilename() {
      return getName();
   }

   String getOriginalFilename();

   byte[] getContent();

   byte[] getSignedContent();

   String getSignedFilename();

   Long getPatternId();
}
