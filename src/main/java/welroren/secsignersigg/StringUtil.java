package welroren.secsignersigg;

import java.util.Map;

/** Another name of {@link StringUtils}, with the members only its callers use. */
public final class StringUtil extends StringUtils {

   private StringUtil() {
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
      replacePlaceholders(template, values, true);
   }

   /** Replaces each key of the map in the template by its value (HTML-escaped if escape is set). */
   public static void replaceKeys(StringBuilder template, Map<String, String> values, boolean escape) {
      replacePlaceholders(template, values, escape);
   }
}
