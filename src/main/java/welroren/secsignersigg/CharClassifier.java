package welroren.secsignersigg;

/** Byte classes of PDF syntax. */
public final class CharClassifier {

   private CharClassifier() {
   }

   /** NUL, tab, line feed, form feed, carriage return and space. */
   public static boolean isWhitespace(byte b) {
      return b == 0 || b == 9 || b == 10 || b == 12 || b == 13 || b == 32;
   }

   /** Digits, sign and decimal point. */
   public static boolean isNumberChar(byte b) {
      return (b >= '0' && b <= '9') || b == '.' || b == '-' || b == '+';
   }

   static boolean isDelimiter(byte b) {
      return "()<>[]{}/%".indexOf(b) >= 0;
   }
}
