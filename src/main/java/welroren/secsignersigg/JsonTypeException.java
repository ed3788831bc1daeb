package welroren.secsignersigg;

/** A JSON value that is not of the requested type. */
public class JsonTypeException extends Exception {

   private static final long serialVersionUID = 1L;

   public JsonTypeException(String message) {
      super(message);
   }

   public JsonTypeException(String message, Throwable cause) {
      super(message, cause);
   }
}
