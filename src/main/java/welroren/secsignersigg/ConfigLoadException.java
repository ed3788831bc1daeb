package welroren.secsignersigg;

/** A configuration that could not be loaded (unchecked: loadAll declares no exception). */
public class ConfigLoadException extends ConfigWrapperException {

   private static final long serialVersionUID = 1L;

   public ConfigLoadException(String message) {
      super(message);
   }

   public ConfigLoadException(String message, Throwable cause) {
      super(message, cause);
   }
}
