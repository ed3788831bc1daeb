package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Signs a SAML message for the HTTP-Redirect binding: RSA-SHA256 over
 * "SAMLRequest=..(or SAMLResponse=..)[&RelayState=..]&SigAlg=..", all URL-encoded.
 */
public final class SamlSigner {

   static final String SIG_ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

   private SamlSigner() {
   }

   /** The signed query string for a URL-encoded request or response and relay state. */
   public static String sign(String urlEncodedRequest, String urlEncodedResponse, String urlEncodedRelayState,
         PrivateKeyCredential credential) throws SamlException {
      String query = (urlEncodedRequest != null ? "SAMLRequest=" + urlEncodedRequest : "SAMLResponse=" + urlEncodedResponse)
            + (urlEncodedRelayState != null ? "&RelayState=" + urlEncodedRelayState : "")
            + "&SigAlg=" + StringHelper.urlEncode(SIG_ALG);
      try {
         Signature signature = Signature.getInstance("SHA256withRSA");
         signature.initSign(credential.getPrivateKey());
         signature.update(query.getBytes(StandardCharsets.US_ASCII));
         return query + "&Signature=" + StringHelper.urlEncode(Base64Codec.encode(signature.sign()));
      } catch (GeneralSecurityException e) {
         throw new SamlException("Cannot sign the SAML message: " + e.getMessage(), 6, e);
      }
   }
}
