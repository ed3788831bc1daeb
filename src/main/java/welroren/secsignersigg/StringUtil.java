package welroren.secsignersigg;

import java.util.Map;

/** Checks on text. */
public final class StringUtil {

   private StringUtil() {
   }

   public static boolean isEmpty(String s) {
      return s == null || s.isEmpty();
   }

   public static boolean isNotEmpty(String s) {
      return !isEmpty(s);
   }

   /** The trimmed text, or null when it is null or blank. */
   public static String trimToNull(String s) {
      String trimmed = s == null ? null : s.trim();
      return isEmpty(trimmed) ? null : trimmed;
   }

   /** The text trimmed, with each run of white space as one blank; null stays null. */
   public static String normalize(String s) {
      return s == null ? null : s.trim().replaceAll("\\s+", " ");
   }

   /** Replaces each key of the map in the template by its value as HTML text. */
   public static void fillTemplate(StringBuilder template, Map<String, String> values) {
      replaceKeys(template, values, true);
   }

   /** Replaces each key of the map in the template by its value (HTML-escaped if escape is set). */
   public static void replaceKeys(StringBuilder template, Map<String, String> values, boolean escape) {
      for (Map.Entry<String, String> entry : values.entrySet()) {
         String value = entry.getValue() == null ? "" : entry.getValue();
         if (escape) {
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
         }
         for (int i = template.indexOf(entry.getKey()); i >= 0; i = template.indexOf(entry.getKey(), i + value.length())) {
            template.replace(i, i + entry.getKey().length(), value);
         }
      }
   }
}
