/*
 * Downloads an identity provider's SAML metadata with OidcLoginHelper.send, parses it with
 * XmlParser and decodes the certificates of its signing KeyDescriptor elements. Results are kept
 * per URL in one static concurrent map shared by all callers. fetch(url) returns the kept result
 * when there is one, while fetch(url, true) always downloads again and replaces the entry.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches an identity provider's SAML metadata (over HTTP) and reads its signing certificates;
 * the metadata of a URL is kept until a refresh is asked for.
 */
public class SamlMetadataFetcher {

   /**
    * Keyed by the exact URL string, so two spellings of one address are kept apart; entries are
    * replaced by a refresh but never removed.
    */
   private static final Map<String, SamlMetadataFetcher> CACHE = new ConcurrentHashMap<>();

   private final List<PublicKeyCertificate> certificates;

   private SamlMetadataFetcher(List<PublicKeyCertificate> certificates) {
      this.certificates = certificates;
   }

   public static SamlMetadataFetcher fetch(String url) throws IOException, ParseException {
      return fetch(url, false);
   }

   public static SamlMetadataFetcher fetch(String url, boolean refresh) throws IOException, ParseException {
      // A refresh skips the lookup, so the download below runs and overwrites the entry.
      SamlMetadataFetcher cached = refresh ? null : CACHE.get(url);
      if (cached != null) {
         return cached;
      }
      XmlElement metadata = XmlParser.parse(OidcLoginHelper.send(HttpRequest.newBuilder(URI.create(url))), url, null, false);
      List<PublicKeyCertificate> certificates = new ArrayList<>();
      // getElementsByTagNameNS searches all descendants, so KeyDescriptors of every role
      // descriptor in the metadata are read.
      NodeList keys = metadata.getElement().getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "KeyDescriptor");
      for (int i = 0; i < keys.getLength(); i++) {
         Element key = (Element) keys.item(i);
         // A KeyDescriptor without a use attribute serves both uses, so it counts as signing; one
         // with use="encryption" is skipped.
         if (key.getAttribute("use").isEmpty() || "signing".equals(key.getAttribute("use"))) {
            NodeList values = key.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
            for (int j = 0; j < values.getLength(); j++) {
               // The MIME decoder accepts the line breaks often found inside metadata Base64, and
               // trim drops surrounding whitespace.
               certificates.add(new PublicKeyCertificate(Base64.getMimeDecoder().decode(values.item(j).getTextContent().trim())));
            }
         }
      }
      SamlMetadataFetcher fetched = new SamlMetadataFetcher(certificates);
      CACHE.put(url, fetched);
      return fetched;
   }

   /** The identity provider's signing certificates. */
   public List<PublicKeyCertificate> getCertificates() {
      return certificates;
   }
}
