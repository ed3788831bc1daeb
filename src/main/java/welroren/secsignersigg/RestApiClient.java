package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A client of outside REST APIs that answer JSON (the WM portal API and its Keycloak, Stripe). HTTPS
 * trusts the certificates of the key store in the setting restapi.truststore (PKCS12, password
 * restapi.truststore.password), else the JDK's.
 */
public class RestApiClient {

   private final AppContext appContext;
   private final HttpClient client;

   public RestApiClient(AppContext appContext) throws IOException, GeneralSecurityException {
      this.appContext = appContext;
      HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10));
      String store = appContext.getSetting("restapi.truststore");
      if (store != null) {
         char[] password = appContext.getSetting("restapi.truststore.password") == null ? new char[0]
               : appContext.getSetting("restapi.truststore.password").toCharArray();
         KeyStore trusted = KeyStore.getInstance("PKCS12");
         try (InputStream in = new FileInputStream(store)) {
            trusted.load(in, password);
         }
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         factory.init(trusted);
         SSLContext ssl = SSLContext.getInstance("TLS");
         ssl.init(null, factory.getTrustManagers(), null);
         builder.sslContext(ssl);
      }
      client = builder.build();
   }

   /**
    * An access token of the Keycloak (setting x2sa.pis.wmportal.api.keycloak.url, its token
    * endpoint) for the user: OpenID Connect password grant of the client (with its secret, if any).
    */
   public String fetchAccessToken(String user, String password, Object clientSecret, String clientId)
         throws IOException, InterruptedException, JsonParseException {
      String url = appContext.getConfig().getKeycloakTokenUrl();
      if (url == null) {
         throw new IOException("The setting x2sa.pis.wmportal.api.keycloak.url is not set");
      }
      String form = "grant_type=password&username=" + encode(user) + "&password=" + encode(password) + "&client_id="
            + encode(clientId) + (clientSecret == null ? "" : "&client_secret=" + encode(clientSecret.toString()));
      HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build();
      String token = send(request).getString("access_token");
      if (token == null) {
         throw new IOException("The Keycloak answered no access_token");
      }
      return token;
   }

   /** GETs the URL with the bearer token (and the further headers, if any) and reads the JSON object it answers. */
   public JsonObjectNode getJson(String url, Map<String, String> headers, String bearer, Duration timeout)
         throws IOException, InterruptedException, JsonParseException {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
            .timeout(timeout == null ? Duration.ofSeconds(30) : timeout).header("Accept", "application/json");
      if (bearer != null) {
         request.header("Authorization", "Bearer " + bearer);
      }
      if (headers != null) {
         headers.forEach(request::header);
      }
      return send(request.GET().build());
   }

   private JsonObjectNode send(HttpRequest request) throws IOException, InterruptedException, JsonParseException {
      HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
      if (response.statusCode() != 200) {
         throw new IOException(request.method() + " " + request.uri() + " answered " + response.statusCode());
      }
      return JsonParser.parse(response.body());
   }

   private static String encode(String value) {
      return URLEncoder.encode(value, StandardCharsets.UTF_8);
   }
}
