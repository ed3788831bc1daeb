package welroren.secsignersigg;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers. */
public final class MapUtils {

   private MapUtils() {
   }

   /** One unmodifiable map with the entries of both; the second map's value wins for a key in both. */
   public static <K, V> Map<K, V> merge(Map<K, V> first, Map<K, V> second) {
      Map<K, V> merged = new LinkedHashMap<>(first);
      merged.putAll(second);
      return Collections.unmodifiableMap(merged);
   }
}
