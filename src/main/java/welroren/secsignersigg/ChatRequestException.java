package welroren.secsignersigg;

/** A chat request that cannot be served as sent. */
public class ChatRequestException extends Exception {

   private static final long serialVersionUID = 1L;

   public ChatRequestException(String message) {
      super(message);
   }
}
