package welroren.secsignersigg;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out the caches of the program: one per owner class and session, kept as long as the
 * session is.
 */
public class CacheFactory {

   private static final CacheFactory INSTANCE = new CacheFactory();

   private final Map<SessionContext, Map<Class<?>, CacheStore>> caches = new WeakHashMap<>();

   public static CacheFactory getInstance() {
      return INSTANCE;
   }

   /** The owner's cache for the session; keyType and valueType name what it holds. */
   public synchronized <K, V> CacheStore getCache(Class<?> owner, SessionContext session,
         Class<K> keyType, Class<V> valueType) {
      return caches.computeIfAbsent(session, s -> new HashMap<>())
            .computeIfAbsent(owner, o -> new CacheStore());
   }
}
