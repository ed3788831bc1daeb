package welroren.secsignersigg;

/** Another name of the text helpers ({@link StringUtils}), with ensureSuffix. */
public final class TextHelper {

   private TextHelper() {
   }

   public static boolean isEmpty(String s) {
      return StringUtils.isEmpty(s);
   }

   public static boolean isNotEmpty(String s) {
      return StringUtils.isNotEmpty(s);
   }

   /** The text ending with the suffix (appended when missing). */
   public static String ensureSuffix(String text, String suffix) {
      return text.endsWith(suffix) ? text : text + suffix;
   }
}
