package welroren.secsignersigg;

/** A mobile device cannot be read or used. */
public class MobileDeviceException extends Exception {

   private static final long serialVersionUID = 1L;

   public MobileDeviceException(String message) {
      super(message);
   }
}
