package welroren.secsignersigg;

/**
 * The licence options of the server. The licence comes from nowhere this program can reach: every
 * option is off, and no setting, file or date turns one on.
 */
public class AppSettings {

   AppSettings() {
   }

   /** The licence option "Signature Portal". */
   public boolean hasSignaturePortal() {
      return false;
   }

   /** Whether purchased signature contingents (action counts) may be used. */
   public boolean isEnabled() {
      return false;
   }

   public boolean isStamping() {
      return false;
   }

   public boolean isTimestamping() {
      return false;
   }

   public boolean isSealing() {
      return false;
   }
}
