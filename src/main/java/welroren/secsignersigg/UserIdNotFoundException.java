package welroren.secsignersigg;

/** A user (SecSign ID) that a check needs is not stored. */
public class UserIdNotFoundException extends Exception {

   private static final long serialVersionUID = 1L;

   public UserIdNotFoundException(String message) {
      super(message);
   }
}
