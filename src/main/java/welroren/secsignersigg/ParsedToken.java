/*
 * Splits a compact JWT on its dots, Base64url-decodes the header and payload into JSON objects and
 * the signature into bytes, and keeps the first two parts as the signing input for signature
 * checks.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;

/** A JWT in compact form (header.payload.signature, each Base64url) taken apart. */
public class ParsedToken {

   private final String signingInput;
   private final JsonObjectNode header;
   private final JsonObjectNode payload;
   private final byte[] signature;

   public ParsedToken(String token) throws ParseException {
      // The limit -1 keeps trailing empty parts, so "h.p." has three parts and an empty signature;
      // a null token or any count other than three fails.
      String[] parts = token == null ? new String[0] : token.split("\\.", -1);
      if (parts.length != 3) {
         throw new ParseException("A JWT has three parts", 0);
      }
      try {
         Base64.Decoder decoder = Base64.getUrlDecoder();
         header = JsonParser.parse(decoder.decode(parts[0]));
         payload = JsonParser.parse(decoder.decode(parts[1]));
         signature = decoder.decode(parts[2]);
      } catch (IllegalArgumentException | JsonParseException e) {
         throw new ParseException("Not a JWT: " + e.getMessage(), 0);
      }
      // The input is kept as received and not re-encoded, so the checked bytes match the token
      // exactly.
      signingInput = parts[0] + "." + parts[1];
   }

   /** A claim as text (numbers by their text), or null. */
   public String getClaim(String name) {
      return payload.getString(name);
   }

   /** The claims as JSON text. */
   public String getPayload() {
      return payload.toString();
   }

   TokenPayload getClaims() {
      return new TokenPayload(payload.getMap());
   }

   String getAlgorithm() {
      return header.getString("alg");
   }

   byte[] getSigningInput() {
      return signingInput.getBytes(StandardCharsets.US_ASCII);
   }

   byte[] getSignature() {
      return signature;
   }
}
