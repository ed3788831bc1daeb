/*
 * Checked, so callers must catch or declare it; the second constructor keeps the underlying cause
 * for the stack trace.
 */
package welroren.secsignersigg;

/** A failed data access call. */
public class DaoException extends Exception {

   private static final long serialVersionUID = 1L;

   public DaoException(String message) {
      super(message);
   }

   public DaoException(String message, Throwable cause) {
      super(message, cause);
   }
}
