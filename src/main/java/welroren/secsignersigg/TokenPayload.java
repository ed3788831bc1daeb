package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** The claims of a JWT that the server issues (see TokenUtil), in the order they were put. */
public class TokenPayload {

   private final Map<String, Object> claims;

   public TokenPayload() {
      this(new LinkedHashMap<>());
   }

   TokenPayload(Map<String, Object> claims) {
      this.claims = claims;
   }

   public void put(String name, Object value) {
      claims.put(name, value);
   }

   public Object get(String name) {
      return claims.get(name);
   }

   /** Whether the other payload has equal values (lists element by element) for each of the names. */
   public boolean matches(TokenPayload other, String[] names) {
      for (String name : names) {
         if (!Objects.equals(get(name), other.get(name))) {
            return false;
         }
      }
      return true;
   }

   /** A payload with the same claims; with issue set, its lifetime (exp - iat) starts now. */
   TokenPayload copy(boolean issue) {
      TokenPayload copy = new TokenPayload(new LinkedHashMap<>(claims));
      if (issue && get("iat") instanceof Number && get("exp") instanceof Number) {
         long now = System.currentTimeMillis() / 1000;
         copy.put("exp", now + ((Number) get("exp")).longValue() - ((Number) get("iat")).longValue());
         copy.put("iat", now);
      }
      return copy;
   }

   @Override
   public String toString() {
      return JsonMapper.toJson(claims);
   }
}
