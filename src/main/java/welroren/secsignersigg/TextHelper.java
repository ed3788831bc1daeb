package welroren.secsignersigg;

/** Another name of the text helpers ({@link StringUtils}), with ensureSuffix. */
public final class TextHelper extends StringUtils {

   private TextHelper() {
   }

   /** The text ending with the suffix (appended when missing). */
   public static String ensureSuffix(String text, String suffix) {
      return appendIfMissing(text, suffix);
   }
}
