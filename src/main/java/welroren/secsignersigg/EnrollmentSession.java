package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Map;

/**
 * The page while the SecSign ID a user named at an identity broker onboarding authenticates the
 * link (on the user's device); OpenIDIdentityBrokerAuthorizeDone completes it.
 */
public class EnrollmentSession {

   private final BaseBrokerRequestHandler handler;

   public EnrollmentSession(BaseBrokerRequestHandler handler, Connection connection) {
      this.handler = handler;
   }

   public StringBuilder render() {
      StringBuilder page = AbstractPage.readTemplate("pattern/pattern_oidc_enrollment.html");
      OnboardingSession session = handler.getSession();
      StringUtils.replaceAll(page, Map.of("%secsignid%", session == null ? "" : String.valueOf(session.getUserName())), true);
      return page;
   }
}
