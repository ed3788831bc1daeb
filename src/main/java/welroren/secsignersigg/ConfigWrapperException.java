package welroren.secsignersigg;

/** Carries a configuration failure through code that allows no checked exception. */
public class ConfigWrapperException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ConfigWrapperException(String message) {
      super(message);
   }

   public ConfigWrapperException(String message, Throwable cause) {
      super(message, cause);
   }
}
