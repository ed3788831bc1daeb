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

   /** The licence option "eID" (identity verification with the German eID). */
   public boolean isEidEnabled() {
      return false;
   }

   /** The licence option to sign users in through external SAML identity providers. */
   public boolean isSamlIdentityBrokerEnabled() {
      return false;
   }

   /** The licence option to sign users in through external OpenID Connect providers. */
   public boolean isOidcIdpEnabled() {
      return false;
   }

   /** The licence option to act as SAML identity provider for service providers. */
   public boolean isSamlIdpEnabled() {
      return false;
   }
}
