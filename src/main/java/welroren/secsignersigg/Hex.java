package welroren.secsignersigg;

/** Hexadecimal text of bytes, and back. */
public final class Hex {

   private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

   private Hex() {
   }

   /** Upper-case hex digits, two per byte. */
   public static String encode(byte[] data) {
      char[] out = new char[data.length * 2];
      for (int i = 0; i < data.length; i++) {
         out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
         out[2 * i + 1] = DIGITS[data[i] & 0xF];
      }
      return new String(out);
   }

   public static String toHexString(byte[] data) {
      return encode(data);
   }

   /** Reads hex digits, skipping white space; a last odd digit counts as followed by 0. */
   public static byte[] decode(String hex) {
      String digits = hex.replaceAll("\\s", "");
      if (digits.length() % 2 != 0) {
         digits += "0";
      }
      byte[] out = new byte[digits.length() / 2];
      for (int i = 0; i < out.length; i++) {
         int hi = Character.digit(digits.charAt(2 * i), 16);
         int lo = Character.digit(digits.charAt(2 * i + 1), 16);
         if (hi < 0 || lo < 0) {
            throw new IllegalArgumentException("Not a hex digit in '" + hex + "'");
         }
         out[i] = (byte) ((hi << 4) | lo);
      }
      return out;
   }
}
