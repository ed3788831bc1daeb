package welroren.secsignersigg;

/** A chat that failed while its answer was made. */
public class ChatFailedException extends Exception {

   private static final long serialVersionUID = 1L;

   public ChatFailedException(String message) {
      super(message);
   }
}
