package welroren.secsignersigg;

import java.util.Map;

/** Reads values from maps. */
public final class MapUtils {

   private MapUtils() {
   }

   /** The value as text, or null when absent or null. */
   public static String getString(Map<String, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? null : value.toString();
   }

   public static boolean isNotEmpty(Map<?, ?> map) {
      return map != null && !map.isEmpty();
   }
}
