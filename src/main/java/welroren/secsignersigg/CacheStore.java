package welroren.secsignersigg;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache whose entries each live for their own time; an expired entry counts as absent.
 */
public class CacheStore {

   private final Map<Object, Object> values = new HashMap<>();
   private final Map<Object, Long> expiries = new HashMap<>();

   public synchronized boolean containsKey(Object key) {
      Long expiry = expiries.get(key);
      if (expiry == null) {
         return false;
      }
      if (expiry < System.currentTimeMillis()) {
         values.remove(key);
         expiries.remove(key);
         return false;
      }
      return true;
   }

   /** The value, or null when absent or expired. */
   public synchronized Object get(Object key) {
      return containsKey(key) ? values.get(key) : null;
   }

   /** Keeps the value for ttlMillis milliseconds. */
   public synchronized void put(Object key, Object value, long ttlMillis) {
      values.put(key, value);
      expiries.put(key, System.currentTimeMillis() + ttlMillis);
   }
}
