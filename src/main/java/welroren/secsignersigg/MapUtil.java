package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;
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

   /** The value as a list of maps (an empty list when absent). */
   @SuppressWarnings("unchecked")
   public static List<Map<String, Object>> getList(Map<String, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
   }
}
