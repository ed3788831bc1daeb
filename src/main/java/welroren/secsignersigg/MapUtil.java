package welroren.secsignersigg;

import java.util.Map;

/** Reads values from maps. */
public final class MapUtil {

   private MapUtil() {
   }

   /** The value as text, or null when absent or null. */
   public static String getString(Map<String, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? null : value.toString();
   }
}
