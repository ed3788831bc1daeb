package welroren.secsignersigg;

/** A SecSign ID, or something it needs, that cannot be found or changed; with an error code. */
public class SecSignIdNotFoundException extends Exception {

   private static final long serialVersionUID = 1L;

   private final int errorCode;

   public SecSignIdNotFoundException(String message, int errorCode) {
      super(message);
      this.errorCode = errorCode;
   }

   public SecSignIdNotFoundException(String message, int errorCode, Throwable cause) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }
}
