package welroren.secsignersigg;

/** PDF syntax that cannot be read. */
public class PdfParseException extends Exception {

   public PdfParseException(String message) {
      super(message);
   }
}
