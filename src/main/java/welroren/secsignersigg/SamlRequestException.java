package welroren.secsignersigg;

/** A SAML request that cannot be made or understood (error code 6). */
public class SamlRequestException extends SamlException {

   private static final long serialVersionUID = 1L;

   public SamlRequestException(String message) {
      super(message, 6);
   }

   public SamlRequestException(String message, Throwable cause) {
      super(message, 6, cause instanceof Exception ? (Exception) cause : new Exception(cause));
   }
}
