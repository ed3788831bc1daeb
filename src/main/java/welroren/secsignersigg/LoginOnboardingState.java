package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Map;

import welroren.mobile.bo.SecSignID;

/**
 * An onboarding that waits for its user to sign in (e.g. through an identity provider): the
 * SecSign ID that signed in is assigned to it, and the user goes on to its target.
 */
public class LoginOnboardingState extends OnboardingSession {

   private final String target;

   public LoginOnboardingState(String userName, Long orgId, String target) {
      super(14, userName, orgId);
      this.target = target;
   }

   /** Whether a SecSign ID has been assigned. */
   public boolean isFinished() {
      return getSecSignId() != null;
   }

   /** Assigns the SecSign ID that signed in. */
   public void start(SecSignID secSignId, BaseBrokerRequestHandler handler, AppContext appContext, Connection connection) {
      setSecSignId(secSignId);
   }

   /** Where the user goes now ("sendredirect"): the onboarding's target, else the given URL. */
   public Map<String, Object> getRedirectParams(String redirectUrl, Connection connection) {
      return Map.of("sendredirect", target != null ? target : redirectUrl);
   }

   /** The same as isFinished. */
   public boolean isCompleted() {
      return isFinished();
   }

   /** The same as start. */
   public void assignSecSignId(SecSignID secSignId, BaseBrokerRequestHandler handler, AppContext appContext, Connection connection) {
      start(secSignId, handler, appContext, connection);
   }

   /** The same as getRedirectParams. */
   public Map<String, Object> finish(String redirectUrl, Connection connection) {
      return getRedirectParams(redirectUrl, connection);
   }
}
