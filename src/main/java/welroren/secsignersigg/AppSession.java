package welroren.secsignersigg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a signed-in user's pages keep between requests (e.g. a theme preview), by user name and
 * organisation, for as long as the program runs.
 */
public class AppSession {

   private static final Map<String, AppSession> SESSIONS = new ConcurrentHashMap<>();

   private final String userName;
   private final Map<String, Object> values = new ConcurrentHashMap<>();

   private AppSession(String userName) {
      this.userName = userName;
   }

   /** The session of the caller (one shared, empty one for callers who have not signed in). */
   static AppSession of(SessionContext caller) {
      String userName = caller == null ? null : caller.getUserName();
      return SESSIONS.computeIfAbsent(caller == null || userName == null ? "" : caller.getOrgId() + "/" + userName,
            key -> new AppSession(userName));
   }

   public String getUserName() {
      return userName;
   }

   @SuppressWarnings("unchecked")
   public <T> T get(String name) {
      return (T) values.get(name);
   }

   public void put(String name, Object value) {
      values.put(name, value);
   }

   public void remove(String name) {
      values.remove(name);
   }

   public boolean contains(String name) {
      return values.containsKey(name);
   }
}
