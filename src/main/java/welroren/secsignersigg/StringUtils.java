package welroren.secsignersigg;

/** String helpers. */
public final class StringUtils {

   private StringUtils() {
   }

   /** True for null and "". */
   public static boolean isEmpty(String s) {
      return s == null || s.isEmpty();
   }

   public static boolean isNotEmpty(String s) {
      return !isEmpty(s);
   }

   /** Replaces every occurrence of target; null text stays null. */
   public static String replace(String text, String target, String replacement) {
      return text == null ? null : text.replace(target, replacement);
   }

   /** The text without its leading white space; null stays null. */
   public static String stripLeading(String s) {
      return s == null ? null : s.stripLeading();
   }

   /** Puts the JSON data into a page at its "%data%" placeholder, safe inside a script element. */
   public static void insertData(StringBuilder page, String json) {
      String data = json.replace("</", "<\\/");
      for (int i = page.indexOf("%data%"); i >= 0; i = page.indexOf("%data%", i + data.length())) {
         page.replace(i, i + "%data%".length(), data);
      }
   }
}
