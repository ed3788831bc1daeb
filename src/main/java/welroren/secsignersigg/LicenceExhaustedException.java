package welroren.secsignersigg;

/** The licence has no units left. */
public class LicenceExhaustedException extends Exception {

   private static final long serialVersionUID = 1L;

   public LicenceExhaustedException(String message) {
      super(message);
   }
}
