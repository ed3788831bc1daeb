package welroren.secsignersigg;

/** A user's Azure AD groups or profile cannot be read. */
public class AzureGroupCheckException extends Exception {

   private static final long serialVersionUID = 1L;

   private final int errorCode;

   public AzureGroupCheckException(String message, int errorCode, Exception cause) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }
}
