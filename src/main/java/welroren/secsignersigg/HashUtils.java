package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hash helpers. */
public final class HashUtils {

   private HashUtils() {
   }

   /** The SHA-256 of the text's UTF-8 bytes in lower-case hex. */
   public static String sha256(String text) {
      try {
         return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }
}
