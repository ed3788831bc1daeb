package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Map;

/**
 * The page of an identity broker onboarding: the user signed in at the identity provider but has
 * no SecSign ID here yet, and names the SecSign ID to link (OpenIDIdentityBrokerEnrollment),
 * confirming it with the session's verification code; the errors added to the handler are shown.
 */
public class OnboardingStartSession {

   private final BaseBrokerRequestHandler handler;

   public OnboardingStartSession(BaseBrokerRequestHandler handler, Connection connection) {
      this.handler = handler;
   }

   public StringBuilder render() {
      StringBuilder page = AbstractPage.readTemplate("pattern/pattern_oidc_onboarding_start.html");
      OnboardingSession session = handler.getSession();
      String user = session instanceof IdentityBrokerSession ? ((IdentityBrokerSession) session).getExternalUser() : "";
      String code = session instanceof IdentityBrokerSession ? ((IdentityBrokerSession) session).getVerificationCode() : "";
      StringUtils.replaceAll(page, Map.of("%externaluser%", String.valueOf(user), "%verificationcode%", String.valueOf(code),
            "%error%", String.join(" ", handler.getErrors())), true);
      return page;
   }
}
