package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** The token endpoint's answer: the ID token (a JWT). */
public class OidcTokenResponse {

   private final String idToken;

   public OidcTokenResponse(String idToken) {
      this.idToken = idToken;
   }

   public String getIdToken() {
      return idToken;
   }

   /** The claims of a JWT (its payload), or an empty map when it has none. */
   static Map<String, Object> claims(String jwt) {
      String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
      if (parts.length < 2) {
         return Map.of();
      }
      try {
         return JsonParser.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getMap();
      } catch (JsonParseException | IllegalArgumentException e) {
         return Map.of();
      }
   }
}
