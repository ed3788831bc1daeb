package welroren.secsignersigg;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * A server session of one type (e.g. 12: onboarding with a temporary app password) for a user
 * name in an organisation, kept in the session registry (AppContext.getSessionHandler()) until it
 * ends or expires.
 */
public class OnboardingSession {

   private static final SecureRandom RANDOM = new SecureRandom();

   private final String sessionId;
   private final int type;
   private final String userName;
   private final Long orgId;
   private final long createdAt = System.currentTimeMillis();
   private volatile boolean ended;

   protected OnboardingSession(int type, String userName, Long orgId) {
      byte[] id = new byte[24];
      RANDOM.nextBytes(id);
      this.sessionId = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
      this.type = type;
      this.userName = userName;
      this.orgId = orgId;
   }

   /** Whether the caller takes part in a running onboarding (session type 12). */
   public static boolean isOnboarding(SessionContext caller) {
      return caller != null && caller.getUserName() != null && !AppContext.getInstance().getSessionHandler()
            .findSessionsForUser(caller.getUserName(), 12, caller.getOrgId(), OnboardingSession.class).isEmpty();
   }

   protected static SecureRandom getRandom() {
      return RANDOM;
   }

   public String getSessionId() {
      return sessionId;
   }

   public int getType() {
      return type;
   }

   public String getUserName() {
      return userName;
   }

   public Long getOrgId() {
      return orgId;
   }

   public long getCreatedAt() {
      return createdAt;
   }

   public boolean isEnded() {
      return ended;
   }

   /** Ends the session and removes it from the registry. */
   public void end() {
      ended = true;
      AppContext.getInstance().getSessionHandler().remove(this);
   }

   public void close() {
      end();
   }

   public void invalidate() {
      end();
   }
}
