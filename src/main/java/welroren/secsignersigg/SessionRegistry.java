package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's server sessions by id (AppContext.getSessionHandler()). A session expires thirty
 * minutes after it was created; searches leave expired ones out and drop them.
 */
public class SessionRegistry {

   private static final long LIFETIME_MILLIS = 30 * 60 * 1000L;

   private final Map<String, OnboardingSession> sessions = new ConcurrentHashMap<>();

   /** A new session of the type for the user of the organisation. */
   public OnboardingSession create(int type, String userName, Long orgId) throws ConflictException {
      OnboardingSession session;
      if (type == 12) {
         session = new TempPasswordSession(userName, orgId);
      } else if (type == 7 || type == 9) {
         session = new IdentityBrokerSession(type, userName, orgId);
      } else if (type == 23) {
         session = new SamlSession(userName, orgId);
      } else if (type == 21) {
         session = new EidServerSession(userName, orgId);
      } else if (type == 8) {
         session = new Xs2aServerSession(userName, orgId);
      } else {
         throw new ConflictException("Sessions of type " + type + " are not offered", 400);
      }
      sessions.put(session.getSessionId(), session);
      return session;
   }

   void remove(OnboardingSession session) {
      sessions.remove(session.getSessionId());
   }

   /** The running session of that id in the organisation, or null. */
   public OnboardingSession getSession(String sessionId, Long orgId) {
      OnboardingSession session = sessionId == null ? null : sessions.get(sessionId);
      return session != null && running(session) && Objects.equals(session.getOrgId(), orgId) ? session : null;
   }

   private boolean running(OnboardingSession session) {
      if (System.currentTimeMillis() - session.getCreatedAt() > LIFETIME_MILLIS) {
         sessions.remove(session.getSessionId());
         return false;
      }
      return true;
   }

   /** The running sessions of the type in the organisation. */
   public List<OnboardingSession> findSessions(int type, Long orgId) {
      List<OnboardingSession> found = new ArrayList<>();
      for (OnboardingSession session : sessions.values()) {
         if (running(session) && session.getType() == type && Objects.equals(session.getOrgId(), orgId)) {
            found.add(session);
         }
      }
      return found;
   }

   /** The running sessions of the type for the user name in the organisation. */
   public <T> List<T> findSessionsForUser(String userName, int type, Long orgId, Class<T> sessionClass) {
      List<T> found = new ArrayList<>();
      for (OnboardingSession session : findSessions(type, orgId)) {
         if (userName.equals(session.getUserName()) && sessionClass.isInstance(session)) {
            found.add(sessionClass.cast(session));
         }
      }
      return found;
   }
}
