package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;

/**
 * A server session that holds authentication sessions (a mobile app confirms them), the first of
 * them being the primary one.
 */
public class ServerSession extends OnboardingSession {

   protected final List<SessionParams> authSessions = new ArrayList<>();

   protected ServerSession(int type, String userName, Long orgId) {
      super(type, userName, orgId);
   }

   /** The primary authentication session, or null. */
   public SessionParams getAuthSession() {
      return authSessions.isEmpty() ? null : authSessions.get(0);
   }

   public void clearAuthSessions() {
      authSessions.clear();
   }

   public boolean isActive() {
      return !isEnded();
   }

   public String getStatus() {
      return isEnded() ? "ended" : "active";
   }
}
