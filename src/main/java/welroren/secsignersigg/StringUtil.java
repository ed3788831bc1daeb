package welroren.secsignersigg;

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
}
