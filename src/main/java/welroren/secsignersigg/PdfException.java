package welroren.secsignersigg;

/** A PDF document cannot be processed as asked. */
public class PdfException extends Exception {

   public PdfException(String message) {
      super(message);
   }
}
