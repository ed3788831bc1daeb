package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tokens the server issues and checks: JWTs signed with HMAC-SHA256 (HS256) under the key of
 * the setting token.secret (a random key per start when it is unset, so tokens then end with the
 * server). Claims: iss (the server's base URL), aud, iat, exp (epoch seconds), nonce, client_id
 * and what the caller puts.
 */
public final class TokenUtil {

   private static final byte[] RANDOM_KEY = new byte[32];
   static {
      AppContext.getRandom().nextBytes(RANDOM_KEY);
   }

   private TokenUtil() {
   }

   /** A payload for the audience that is valid for the seconds from now, with a new nonce. */
   public static TokenPayload createPayload(String audience, AppContext appContext, long seconds, Object clientId) {
      return createLifetimePayload(audience, appContext, seconds, true, clientId);
   }

   /** A payload for the audience that is valid for the seconds from now; withNonce adds a new nonce. */
   public static TokenPayload createLifetimePayload(String audience, AppContext appContext, long seconds, boolean withNonce,
         Object clientId) {
      long now = System.currentTimeMillis() / 1000;
      TokenPayload payload = new TokenPayload();
      payload.put("iss", getIssuer(appContext));
      payload.put("aud", audience);
      payload.put("iat", now);
      payload.put("exp", now + seconds);
      if (withNonce) {
         byte[] nonce = new byte[16];
         AppContext.getRandom().nextBytes(nonce);
         payload.put("nonce", Base64.getUrlEncoder().withoutPadding().encodeToString(nonce));
      }
      payload.put("client_id", clientId == null ? null : clientId.toString());
      return payload;
   }

   /** The signed token in compact form; null for no payload. */
   public static String serialize(TokenPayload payload) {
      if (payload == null) {
         return null;
      }
      Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
      String input = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
      return input + "." + encoder.encodeToString(sign(input.getBytes(StandardCharsets.US_ASCII)));
   }

   /** Whether the token parses and verifies. */
   public static boolean isValid(String token) throws Exception {
      return token != null && verify(new ParsedToken(token));
   }

   /** Whether the token is signed HS256 by this server, issued by it and not expired. */
   public static boolean verify(ParsedToken token) throws ParseException {
      if (!"HS256".equals(token.getAlgorithm())) {
         return false;
      }
      if (!MessageDigest.isEqual(sign(token.getSigningInput()), token.getSignature())) {
         return false;
      }
      String exp = token.getClaim("exp");
      try {
         if (exp == null || Long.parseLong(exp) < System.currentTimeMillis() / 1000) {
            return false;
         }
      } catch (NumberFormatException e) {
         throw new ParseException("The claim exp is not a number: " + exp, 0);
      }
      return getIssuer(AppContext.getInstance()).equals(token.getClaim("iss"));
   }

   /** The whole seconds from now until the date (negative when it is past). */
   public static long secondsUntil(Date date) {
      return (date.getTime() - System.currentTimeMillis()) / 1000;
   }

   private static String getIssuer(AppContext appContext) {
      String base = appContext.getSetting("server.baseUrl");
      return base == null ? "secsignid" : base;
   }

   private static byte[] sign(byte[] input) {
      String secret = AppContext.getInstance().getSetting("token.secret");
      try {
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(new SecretKeySpec(secret == null ? RANDOM_KEY : secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
         return mac.doFinal(input);
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }
}
