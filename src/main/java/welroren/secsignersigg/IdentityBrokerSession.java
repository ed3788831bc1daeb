package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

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
   private volatile SessionParams authSession;
   private volatile welroren.mobile.bo.SecSignID authSecSignId;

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

   /** The authentication session (started by startAuthenticationSession) of the SecSign ID that the login waits for. */
   public void setAuthSession(SessionParams authSession, welroren.mobile.bo.SecSignID secSignId) {
      this.authSession = authSession;
      this.authSecSignId = secSignId;
   }

   /**
    * Records the login; a session that waits for an authentication session refuses (409) until the
    * app has confirmed it (state 3), also after a denial or cancellation; confirmed, its SecSign ID
    * is signed in with the session.
    */
   @Override
   public Date getLastLoginDate(Connection connection) throws ConflictException {
      if (authSession != null) {
         int state;
         try {
            state = new AuthService(AppContext.getInstance(), new ReaderOptions()).getState(authSession.getId(), connection);
         } catch (SQLException e) {
            throw new ConflictException("Cannot read authentication session " + authSession.getId(), 500, e);
         }
         if (state != 3) {
            throw new ConflictException("Authentication session " + authSession.getId() + " is not confirmed (state " + state + ")", 409);
         }
         setSecSignId(authSecSignId);
      }
      return super.getLastLoginDate(connection);
   }

   /** The name of the SecSign ID the session is for (signed in, else the session's user name). */
   public String getSecSignIdName() {
      return getSecSignId() != null ? getSecSignId().getName() : getUserName();
   }
}
