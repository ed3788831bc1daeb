package welroren.secsignersigg;

/** Base of the configuration exceptions. */
public class ConfigBaseException extends Exception {

   private static final long serialVersionUID = 1L;

   public ConfigBaseException(String message) {
      super(message);
   }

   public ConfigBaseException(String message, Throwable cause) {
      super(message, cause);
   }

   /** What is wrong, for the caller. */
   public String getDetail() {
      return getMessage();
   }
}
