package welroren.secsignersigg;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Text helpers. */
public final class StringHelper {

   private StringHelper() {
   }

   /** The text URL-encoded as UTF-8 (form encoding). */
   public static String urlEncode(String text) {
      return URLEncoder.encode(text, StandardCharsets.UTF_8);
   }
}
