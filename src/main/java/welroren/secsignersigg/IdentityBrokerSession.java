package welroren.secsignersigg;

/**
 * The session of a user signed in through an external identity provider (type 9: SAML, 7:
 * OpenID Connect), with the provider's name.
 */
public class IdentityBrokerSession extends OnboardingSession {

   private volatile String idpName;
   private volatile String externalUser;
   private volatile welroren.mobile.bo.OidcIdentityProv identityProvider;
   private volatile String verificationCode;
   private volatile AzureGroupChecker groupChecker;

   public IdentityBrokerSession(int type, String userName, Long orgId) {
      super(type, userName, orgId);
   }

   public void setIdpName(String idpName) {
      this.idpName = idpName;
   }

   /** The user's name at the identity provider. */
   public String getExternalUser() {
      return externalUser;
   }

   public void setExternalUser(String externalUser) {
      this.externalUser = externalUser;
   }

   public welroren.mobile.bo.OidcIdentityProv getIdentityProvider() {
      return identityProvider;
   }

   public void setIdentityProvider(welroren.mobile.bo.OidcIdentityProv identityProvider) {
      this.identityProvider = identityProvider;
   }

   /** The code the user confirms when linking a SecSign ID. */
   public String getVerificationCode() {
      return verificationCode;
   }

   public void setVerificationCode(String verificationCode) {
      this.verificationCode = verificationCode;
   }

   /** The same as setDirectoryId. */
   public void setLdapDirectory(Long directoryId) {
      setDirectoryId(directoryId);
   }

   /** Checks the user's Azure groups later in the session. */
   public void setGroupChecker(AzureGroupChecker groupChecker) {
      this.groupChecker = groupChecker;
   }

   /** The name of the SecSign ID the session is for (signed in, else the session's user name). */
   public String getSecSignIdName() {
      return getSecSignId() != null ? getSecSignId().getName() : getUserName();
   }
}
