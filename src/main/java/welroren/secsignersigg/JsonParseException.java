package welroren.secsignersigg;

/** JSON text that could not be parsed. It is no IOException. */
public class JsonParseException extends Exception {

   private static final long serialVersionUID = 1L;

   public JsonParseException(String message) {
      super(message);
   }

   public JsonParseException(String message, Throwable cause) {
      super(message, cause);
   }
}
