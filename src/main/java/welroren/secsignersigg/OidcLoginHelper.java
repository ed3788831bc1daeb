package welroren.secsignersigg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import welroren.mobile.bo.OidcIdentityProv;

/**
 * The login through an organisation's OpenID Connect identity provider (by name), with the
 * provider's discovery document (issuer + /.well-known/openid-configuration): the authorization
 * URL, the code for token exchange, and the claims of the ID token.
 */
public class OidcLoginHelper {

   private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

   private final String name;
   private final Long orgId;
   private OidcIdentityProv identityProvider;
   private Map<String, Object> claims = Map.of();

   public OidcLoginHelper(String name, Long orgId) {
      this.name = name;
      this.orgId = orgId;
   }

   private OidcIdentityProv load(Connection conn) throws DatabaseException {
      if (identityProvider == null) {
         OidcIdentityProv example = new OidcIdentityProv();
         example.setOrgId(orgId);
         example.setName(name);
         try {
            List<OidcIdentityProv> found = new OidcIdentityProvDao(AppContext.getInstance(), new ReaderOptions()).selectByExample(example, conn);
            identityProvider = found.isEmpty() ? null : found.get(0);
         } catch (SQLException e) {
            throw new DatabaseException("Cannot read the OpenID Connect identity provider " + name, e);
         }
      }
      return identityProvider;
   }

   private Map<String, Object> discovery() throws IOException {
      return getJson(HttpRequest.newBuilder(URI.create(StringUtils.appendPath(identityProvider.getIssuer(),
            ".well-known/openid-configuration"))));
   }

   /** The body of the answer to an outside call of the broker (identity providers, Azure), which must be 200. */
   static String send(HttpRequest.Builder request) throws IOException {
      HttpRequest call = request.timeout(Duration.ofSeconds(20)).build();
      try {
         HttpResponse<String> answer = CLIENT.send(call, HttpResponse.BodyHandlers.ofString());
         if (answer.statusCode() != 200) {
            throw new IOException(call.uri() + " answered " + answer.statusCode() + ": " + answer.body());
         }
         return answer.body();
      } catch (InterruptedException e) {
         throw new IOException("Cannot read " + call.uri() + ": " + e.getMessage(), e);
      }
   }

   /** The JSON object an outside call answers with. */
   static Map<String, Object> getJson(HttpRequest.Builder request) throws IOException {
      try {
         return JsonParser.parse(send(request)).getMap();
      } catch (JsonParseException e) {
         throw new IOException("Cannot read the answer: " + e.getMessage(), e);
      }
   }

   /** Where the provider sends the user back with the code. */
   private String redirectUri() {
      return StringUtils.appendPath(LoginTextSetter.getBaseUrl(orgId), "OpenIDIdentityBrokerLogin/" + name);
   }

   /** The provider's authorization URL for a login with the state, or null when the provider is unknown. */
   public String getAuthorizationUrl(String state, Connection conn) throws DatabaseException, IOException {
      if (load(conn) == null) {
         return null;
      }
      return discovery().get("authorization_endpoint") + "?response_type=code&scope=openid%20profile%20email"
            + "&client_id=" + StringHelper.urlEncode(identityProvider.getClientId())
            + "&redirect_uri=" + StringHelper.urlEncode(redirectUri())
            + (state == null ? "" : "&state=" + StringHelper.urlEncode(state));
   }

   /** Exchanges the code for the tokens and reads the ID token's claims. */
   public OidcTokenResponse requestToken(String code, Connection conn) throws DatabaseException, IOException, SamlException {
      if (load(conn) == null) {
         throw new SamlException("Unknown OpenID Connect identity provider " + name, 6);
      }
      String form = "grant_type=authorization_code&code=" + StringHelper.urlEncode(code) + "&redirect_uri="
            + StringHelper.urlEncode(redirectUri()) + "&client_id=" + StringHelper.urlEncode(identityProvider.getClientId())
            + "&client_secret=" + StringHelper.urlEncode(String.valueOf(identityProvider.getClientSecret()));
      Map<String, Object> tokens = getJson(HttpRequest.newBuilder(URI.create(String.valueOf(discovery().get("token_endpoint"))))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
      if (tokens.get("id_token") == null) {
         throw new SamlException("The token answer has no ID token", 6);
      }
      OidcTokenResponse response = new OidcTokenResponse(tokens.get("id_token").toString());
      claims = OidcTokenResponse.claims(response.getIdToken());
      return response;
   }

   public OidcIdentityProv getIdentityProvider() {
      return identityProvider;
   }

   /** The provider's end session URL. */
   public String getEndSessionUrl(Connection conn) throws DatabaseException, IOException, SamlException {
      if (load(conn) == null) {
         throw new SamlException("Unknown OpenID Connect identity provider " + name, 6);
      }
      return String.valueOf(discovery().get("end_session_endpoint"));
   }

   /** Whether the ID token says that it leaves its groups out ("groups" present but empty). */
   public static boolean hasNoGroupClaims(String idToken) {
      Object groups = OidcTokenResponse.claims(idToken).get("groups");
      return groups instanceof Collection && ((Collection<?>) groups).isEmpty();
   }

   /** Whether the user's groups are too many for the token and must be read from the directory (Azure's overage). */
   public boolean isGraphLookupRequired() {
      Object names = claims.get("_claim_names");
      return Boolean.TRUE.equals(claims.get("hasgroups")) || names instanceof Map && ((Map<?, ?>) names).containsKey("groups");
   }

   /** A claim: "username" is the provider's user name claim, "groups" the groups comma-separated, any other by its name. */
   public String getClaim(String claim) {
      String key = "username".equals(claim) ? (identityProvider == null || identityProvider.getUsernameClaim() == null
            ? "preferred_username" : identityProvider.getUsernameClaim()) : claim;
      Object value = claims.get(key);
      if (value instanceof Collection) {
         return String.join(",", ((Collection<?>) value).stream().map(String::valueOf).toList());
      }
      return value == null ? null : value.toString();
   }

   public Map<String, Object> getClaims() {
      return claims;
   }
}
