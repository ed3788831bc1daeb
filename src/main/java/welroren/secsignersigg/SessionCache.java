package welroren.secsignersigg;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Values kept per user and key until they expire. */
public class SessionCache {

   private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

   /** The user's value under the key, unless it has expired. */
   public Optional<Object> get(Long userId, String key) {
      Object[] entry = entries.get(userId + "/" + key);
      return entry == null || (Long) entry[1] < System.currentTimeMillis() ? Optional.empty() : Optional.ofNullable(entry[0]);
   }

   /** Keeps the user's value under the key for the time (ms). */
   public void put(Long userId, String key, Object value, long millis) {
      entries.put(userId + "/" + key, new Object[] { value, System.currentTimeMillis() + millis });
   }
}
