package welroren.secsignersigg;

/** Helpers for strings. */
public final class StringUtils {

   private StringUtils() {
   }

   /** The text without its leading white space; null stays null. */
   public static String stripLeading(String s) {
      return s == null ? null : s.stripLeading();
   }
}
