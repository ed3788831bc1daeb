package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers. */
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

   /** One unmodifiable map with the entries of both; the second map's value wins for a key in both. */
   public static <K, V> Map<K, V> merge(Map<K, V> first, Map<K, V> second) {
      Map<K, V> merged = new LinkedHashMap<>(first);
      merged.putAll(second);
      return Collections.unmodifiableMap(merged);
   }

   /** The value as a list of maps (an empty list when absent). */
   @SuppressWarnings("unchecked")
   public static List<Map<String, Object>> getList(Map<String, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
   }

   /** The value of the first of the keys that the map (null: none) holds, as text; else null. */
   public static String getValue(Map<String, ?> map, String[] keys) {
      for (String key : keys) {
         if (map != null && map.get(key) != null) {
            return map.get(key).toString();
         }
      }
      return null;
   }

   /** Whether the entry is true (a Boolean or the text "true"); absent is false. */
   public static boolean getBoolean(Map<?, ?> map, String key) {
      Object value = map.get(key);
      return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
   }

   /** The entry that is a map, or null. */
   @SuppressWarnings("unchecked")
   public static <K, V> Map<K, V> getMap(Map<?, ?> map, String key) {
      Object value = map.get(key);
      return value instanceof Map ? (Map<K, V>) value : null;
   }

   /** The entry as whatever type the caller takes (null when absent). */
   @SuppressWarnings("unchecked")
   public static <T> T getNested(Map<?, ?> map, String key) {
      return (T) map.get(key);
   }

   /** The entry as a number (a Number or a decimal text), or null. */
   public static Integer getInteger(Map<?, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
   }
}
