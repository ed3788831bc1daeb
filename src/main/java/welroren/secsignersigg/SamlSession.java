package welroren.secsignersigg;

import java.sql.Connection;

/**
 * A service provider's login through this server as SAML identity provider (session type 23):
 * the request it waits to answer once the user has signed in.
 */
public class SamlSession extends OnboardingSession {

   private volatile SamlLoginRequest loginRequest;

   public SamlSession(String userName, Long orgId) {
      super(23, userName, orgId);
   }

   /** The login starts for the request. */
   public void startLogin(SamlLoginRequest request) {
      this.loginRequest = request;
   }

   public SamlLoginRequest getLoginRequest() {
      return loginRequest;
   }

   /** The browser gave the login up: the session ends. */
   public void cancel(AppContext appContext, Connection connection) {
      end();
   }

   /** A login of the SecSign ID that signed in (if one has). */
   public SessionParams getSessionParams() {
      return new SessionParams(1, getSecSignId());
   }
}
