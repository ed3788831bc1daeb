package welroren.secsignersigg;

/** A delete that did not remove the expected rows. */
public class DeletionException extends Exception {

   private static final long serialVersionUID = 1L;

   public DeletionException(String message) {
      super(message);
   }

   public DeletionException(String message, Throwable cause) {
      super(message, cause);
   }
}
