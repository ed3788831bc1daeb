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

   /** True for null and "" (the same as isEmpty). */
   public static boolean isNullOrEmpty(String s) {
      return isEmpty(s);
   }

   /** True for null, "" and white space only. */
   public static boolean isBlank(String s) {
      return s == null || s.isBlank();
   }
}
