package welroren.secsignersigg;

/** A database call that failed; the error code is the HTTP status a page answers with. */
public class DatabaseException extends Exception {

   private static final long serialVersionUID = 1L;

   private final int errorCode;

   public DatabaseException(String message) {
      this(message, 500, null);
   }

   public DatabaseException(String message, Throwable cause) {
      this(message, 500, cause);
   }

   public DatabaseException(String message, int errorCode, Throwable cause) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }
}
