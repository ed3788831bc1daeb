package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 text. */
public final class Base64Codec {

   private Base64Codec() {
   }

   /** The UTF-8 text that Base64 (standard or URL-safe alphabet) encodes. */
   public static String decode(String base64) {
      return new String(Base64.getDecoder().decode(normalize(base64)), StandardCharsets.UTF_8);
   }

   /** The bytes in standard Base64. */
   public static String encode(byte[] data) {
      return Base64.getEncoder().encodeToString(data);
   }

   public static String encodeBytes(byte[] data) {
      return encode(data);
   }

   /** The Base64 text in one form: standard alphabet, no line breaks, no padding. */
   public static String normalize(String base64) {
      return base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replaceAll("=+$", "");
   }
}
