package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/** Hash helpers. */
public final class HashUtils {

   private HashUtils() {
   }

   /** The SHA-256 of the text's UTF-8 bytes in lower-case hex. */
   public static String sha256(String text) {
      return Hex.toHexString(new DigestBuilder().update(text.getBytes(StandardCharsets.UTF_8)).digest()).toLowerCase();
   }
}
