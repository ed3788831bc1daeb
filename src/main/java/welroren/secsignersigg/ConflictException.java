package welroren.secsignersigg;

/**
 * A request that cannot be served. The error code is the HTTP status that the dispatcher answers
 * with, 409 unless given.
 */
public class ConflictException extends Exception {

   private static final long serialVersionUID = 1L;

   private final int errorCode;

   public ConflictException(String message) {
      this(message, 409);
   }

   public ConflictException(String message, int errorCode) {
      super(message);
      this.errorCode = errorCode;
   }

   public ConflictException(String message, int errorCode, Throwable cause) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public ConflictException(String message, Throwable cause) {
      this(message, 409, cause);
   }

   public ConflictException(Throwable cause) {
      this(cause.getMessage(), 409, cause);
   }

   public int getErrorCode() {
      return errorCode;
   }
}
