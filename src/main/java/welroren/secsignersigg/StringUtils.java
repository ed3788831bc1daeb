package welroren.secsignersigg;

import java.util.Map;

/** String helpers. */
public class StringUtils {

   protected StringUtils() {
   }

   /** Whether the text has a character other than white space. */
   public static boolean hasText(String s) {
      return s != null && !s.isBlank();
   }

   /** The text without the first of the prefixes it starts with. */
   public static String removePrefixes(String text, String[] prefixes) {
      for (String prefix : prefixes) {
         if (text != null && text.startsWith(prefix)) {
            return text.substring(prefix.length());
         }
      }
      return text;
   }

   /** True for null and "". */
   public static boolean isEmpty(String s) {
      return s == null || s.isEmpty();
   }

   public static boolean isNotEmpty(String s) {
      return !isEmpty(s);
   }

   /** The text, or "" for null. */
   public static String nullToEmpty(String s) {
      return s == null ? "" : s;
   }

   /** The text with the suffix at its end: added unless it ends with it already. */
   public static String appendIfMissing(String s, String suffix) {
      return s.endsWith(suffix) ? s : s + suffix;
   }

   /** Whether the bytes are not null and not empty. */
   public static boolean hasContent(byte[] bytes) {
      return bytes != null && bytes.length > 0;
   }

   /**
    * Replaces each key of the map (e.g. "%name%") in the text by its value (JSON for maps and
    * lists); with htmlEscape the values are HTML-escaped.
    */
   public static void replacePlaceholders(StringBuilder text, Map<String, ?> replacements, boolean htmlEscape) {
      for (Map.Entry<String, ?> entry : replacements.entrySet()) {
         Object v = entry.getValue();
         String value = v == null ? "" : v instanceof Map || v instanceof java.util.Collection ? JsonMapper.toJson(v) : v.toString();
         if (htmlEscape) {
            value = escapeHtml(value);
         }
         for (int i = text.indexOf(entry.getKey()); i >= 0; i = text.indexOf(entry.getKey(), i + value.length())) {
            text.replace(i, i + entry.getKey().length(), value);
         }
      }
   }

   /** The text with &amp;, &lt;, &gt; and &quot; as HTML entities. */
   public static String escapeHtml(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   public static boolean isNotBlank(String s) {
      return hasText(s);
   }

   /** The path appended to the base with exactly one slash between them. */
   public static String appendPath(String base, String path) {
      return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
   }

   /** Replaces every occurrence of target; null text stays null. */
   public static String replace(String text, String target, String replacement) {
      return text == null ? null : text.replace(target, replacement);
   }

   /** The text without its leading white space; null stays null. */
   public static String stripLeading(String s) {
      return s == null ? null : s.stripLeading();
   }

   /** True for null and "" (the same as isEmpty). */
   public static boolean isNullOrEmpty(String s) {
      return isEmpty(s);
   }

   /** True for null, "" and white space only. */
   public static boolean isBlank(String s) {
      return !hasText(s);
   }

   /** Whether the text is one or more decimal digits. */
   public static boolean isNumeric(String s) {
      return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
   }

   /**
    * Puts the JSON data into a page at its "%data%" placeholders, safe inside a script element
    * (a page without one gets it as the script variable data at its end).
    */
   public static void insertData(StringBuilder page, String json) {
      String data = json.replace("</", "<\\/");
      if (page.indexOf("%data%") < 0) {
         page.append("<script>var data = ").append(data).append(";</script>");
      }
      for (int i = page.indexOf("%data%"); i >= 0; i = page.indexOf("%data%", i + data.length())) {
         page.replace(i, i + "%data%".length(), data);
      }
   }

   /** Adds the value to the page: as the page's JSON data (see insertData), or as HTML text. */
   public static void appendValue(StringBuilder page, String value, boolean asData) {
      if (asData) {
         insertData(page, value);
      } else {
         page.append(escapeHtml(value));
      }
   }

   /** The text's parts between the separator, without empty parts: split("=subject=Hi", '=') is [subject, Hi]. */
   public static String[] split(String text, char separator) {
      return java.util.Arrays.stream(text.split(java.util.regex.Pattern.quote(String.valueOf(separator))))
            .filter(part -> !part.isEmpty()).toArray(String[]::new);
   }

   /** The text with its line breaks made one kind: 0 "\n", 1 "\r", 2 "\r\n". */
   public static String normalizeLineBreaks(String text, int mode) {
      String unified = text.replace("\r\n", "\n").replace('\r', '\n');
      return mode == 2 ? unified.replace("\n", "\r\n") : mode == 1 ? unified.replace('\n', '\r') : unified;
   }

   /** Replaces each key of the map by its value in the builder, as replacePlaceholders does. */
   public static void replaceAll(StringBuilder builder, Map<String, String> replacements, boolean escapeHtml) {
      replacePlaceholders(builder, replacements, escapeHtml);
   }
}
