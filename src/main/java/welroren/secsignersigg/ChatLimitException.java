package welroren.secsignersigg;

/** A chat request beyond the chat limit. */
public class ChatLimitException extends Exception {

   private static final long serialVersionUID = 1L;

   public ChatLimitException(String message) {
      super(message);
   }
}
