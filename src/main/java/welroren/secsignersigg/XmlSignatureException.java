package welroren.secsignersigg;

/** An XML signature that cannot be read or checked. */
public class XmlSignatureException extends Exception {

   private static final long serialVersionUID = 1L;

   public XmlSignatureException(String message, Throwable cause) {
      super(message, cause);
   }
}
