package welroren.secsignersigg;

/** A repository call that failed in its reader. */
public class RepositoryException extends Exception {

   private static final long serialVersionUID = 1L;

   public RepositoryException(String message) {
      super(message);
   }

   public RepositoryException(String message, Throwable cause) {
      super(message, cause);
   }
}
