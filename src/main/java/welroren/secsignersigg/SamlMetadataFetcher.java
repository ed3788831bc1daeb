package welroren.secsignersigg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.ParseException;
import java.time.Duration;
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

   private static final Map<String, SamlMetadataFetcher> CACHE = new ConcurrentHashMap<>();
   private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

   private final List<PublicKeyCertificate> certificates;

   private SamlMetadataFetcher(List<PublicKeyCertificate> certificates) {
      this.certificates = certificates;
   }

   public static SamlMetadataFetcher fetch(String url) throws IOException, ParseException, InterruptedException {
      return fetch(url, false);
   }

   public static SamlMetadataFetcher fetch(String url, boolean refresh) throws IOException, ParseException, InterruptedException {
      SamlMetadataFetcher cached = refresh ? null : CACHE.get(url);
      if (cached != null) {
         return cached;
      }
      HttpResponse<String> answer = CLIENT.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).build(),
            HttpResponse.BodyHandlers.ofString());
      if (answer.statusCode() != 200) {
         throw new IOException("Metadata " + url + " answered " + answer.statusCode());
      }
      XmlElement metadata = XmlParser.parse(answer.body(), url, null, false);
      List<PublicKeyCertificate> certificates = new ArrayList<>();
      NodeList keys = metadata.getElement().getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "KeyDescriptor");
      for (int i = 0; i < keys.getLength(); i++) {
         Element key = (Element) keys.item(i);
         if (key.getAttribute("use").isEmpty() || "signing".equals(key.getAttribute("use"))) {
            NodeList values = key.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
            for (int j = 0; j < values.getLength(); j++) {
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
