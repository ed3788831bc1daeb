/*
 * Runs an OpenID Connect provider on loopback with a new RSA key for each instance: /authorize
 * checks Basic credentials and stores a one-time code bound to the user and redirect_uri, and
 * /token consumes that code and returns an RS256 ID token that verifies against the key published
 * at /jwks.
 */
package oidc;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for an external OpenID Connect identity provider (for the identity broker), with the
 * authorization code flow on a loopback port:
 * <ul>
 * <li>GET /.well-known/openid-configuration: the discovery document;</li>
 * <li>GET /authorize?client_id=..&amp;redirect_uri=..&amp;state=..: signs the user in by HTTP Basic
 * and sends the browser back (302) with a one-time code and the state;</li>
 * <li>POST /token (grant_type=authorization_code, code, redirect_uri, client_id, client_secret):
 * the ID token (a JWT signed RS256 with claims sub, preferred_username, email, given_name,
 * family_name, groups) and an access token;</li>
 * <li>GET /jwks: the signing key; GET /logout/: ends the session.</li>
 * </ul>
 * Run: java stubs/oidc/OidcIdpStub.java [port] [client_id:client_secret] [user:password:group,group ...]
 */
public class OidcIdpStub {

   private final HttpServer server;
   private final KeyPair key;
   private final String clientId;
   private final String clientSecret;
   private final Map<String, String[]> users = new HashMap<>();
   private final Map<String, String[]> codes = new ConcurrentHashMap<>();

   /** Starts the provider on 127.0.0.1 (port 0: any free port); users are "name:password:group,group". */
   public OidcIdpStub(int port, String client, String... accounts) throws Exception {
      clientId = client.substring(0, client.indexOf(':'));
      clientSecret = client.substring(client.indexOf(':') + 1);
      for (String account : accounts) {
         String[] parts = account.split(":", 3);
         users.put(parts[0], parts);
      }
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      key = generator.generateKeyPair();
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", exchange -> {
         try {
            route(exchange);
         } catch (Exception e) {
            answer(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
         } finally {
            exchange.close();
         }
      });
      server.start();
   }

   public static void main(String[] args) throws Exception {
      OidcIdpStub idp = new OidcIdpStub(args.length > 0 ? Integer.parseInt(args[0]) : 0,
            args.length > 1 ? args[1] : "broker:secret",
            args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[] { "alice:secret:staff" });
      System.out.println("OIDC IdP stand-in at " + idp.getUrl());
   }

   /** The issuer. */
   public String getUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private void route(HttpExchange exchange) throws Exception {
      String path = exchange.getRequestURI().getPath();
      Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
      if (path.equals("/.well-known/openid-configuration")) {
         answer(exchange, 200, "application/json", "{\"issuer\":\"" + getUrl() + "\",\"authorization_endpoint\":\"" + getUrl()
               + "/authorize\",\"token_endpoint\":\"" + getUrl() + "/token\",\"end_session_endpoint\":\"" + getUrl()
               + "/logout\",\"jwks_uri\":\"" + getUrl() + "/jwks\",\"response_types_supported\":[\"code\"],"
               + "\"id_token_signing_alg_values_supported\":[\"RS256\"]}");
      } else if (path.equals("/authorize")) {
         String[] user = authenticate(exchange);
         if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"OIDC IdP\"");
            answer(exchange, 401, "text/plain", "Sign in");
         } else if (!clientId.equals(params.get("client_id")) || params.get("redirect_uri") == null) {
            answer(exchange, 400, "text/plain", "Unknown client");
         } else {
            String code = UUID.randomUUID().toString();
            // Any redirect_uri is accepted for the known client_id, where a real provider compares
            // it with the URIs registered for that client; response_type, scope and nonce are not
            // read.
            codes.put(code, new String[] { user[0], params.get("redirect_uri") });
            exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code
                  + (params.get("state") != null ? "&state=" + URLEncoder.encode(params.get("state"), StandardCharsets.UTF_8) : ""));
            answer(exchange, 302, "text/plain", "");
         }
      } else if (path.equals("/token") && "POST".equals(exchange.getRequestMethod())) {
         Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
         String[] grant = codes.remove(String.valueOf(body.get("code")));
         // Client credentials are read only from the form body (client_secret_post) and grant_type
         // is not checked; OIDC's default client_secret_basic, in the Authorization header, is
         // ignored here.
         if (grant == null || !clientId.equals(body.get("client_id")) || !clientSecret.equals(body.get("client_secret"))
               || !grant[1].equals(body.get("redirect_uri"))) {
            answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
         }
         String[] user = users.get(grant[0]);
         long now = System.currentTimeMillis() / 1000;
         StringBuilder groups = new StringBuilder();
         for (String group : user[2].split(",")) {
            groups.append(groups.length() == 0 ? "" : ",").append('"').append(group).append('"');
         }
         // No nonce claim is ever added, whereas OIDC requires the ID token to echo the nonce of
         // the authorization request when one was sent.
         String claims = "{\"iss\":\"" + getUrl() + "\",\"sub\":\"" + user[0] + "\",\"aud\":\"" + clientId + "\",\"iat\":" + now
               + ",\"exp\":" + (now + 300) + ",\"preferred_username\":\"" + user[0] + "\",\"email\":\"" + user[0]
               + "@example.com\",\"given_name\":\"" + user[0] + "\",\"family_name\":\"Example\",\"groups\":[" + groups + "]}";
         answer(exchange, 200, "application/json", "{\"id_token\":\"" + jwt(claims) + "\",\"access_token\":\""
               + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":300}");
      } else if (path.equals("/jwks")) {
         RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
         answer(exchange, 200, "application/json", "{\"keys\":[{\"kty\":\"RSA\",\"alg\":\"RS256\",\"use\":\"sig\",\"kid\":\"1\",\"n\":\""
               + b64(unsigned(publicKey.getModulus())) + "\",\"e\":\"" + b64(unsigned(publicKey.getPublicExponent())) + "\"}]}");
      } else if (path.startsWith("/logout")) {
         // Only a page is returned; post_logout_redirect_uri is not read, so the browser is never
         // sent back the way OIDC logout does.
         answer(exchange, 200, "text/html", "<html><body>Signed out</body></html>");
      } else {
         answer(exchange, 404, "text/plain", "Not found");
      }
   }

   private String jwt(String claims) throws Exception {
      String input = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"1\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + b64(claims.getBytes(StandardCharsets.UTF_8));
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(key.getPrivate());
      signature.update(input.getBytes(StandardCharsets.US_ASCII));
      return input + "." + b64(signature.sign());
   }

   private static byte[] unsigned(BigInteger value) {
      byte[] bytes = value.toByteArray();
      return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
   }

   private static String b64(byte[] data) {
      return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
   }

   private String[] authenticate(HttpExchange exchange) {
      String header = exchange.getRequestHeaders().getFirst("Authorization");
      if (header == null || !header.startsWith("Basic ")) {
         return null;
      }
      String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      String[] user = users.get(pair[0]);
      return user != null && pair.length == 2 && user[1].equals(pair[1]) ? user : null;
   }

   private static Map<String, String> form(String raw) {
      Map<String, String> params = new HashMap<>();
      for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
         int eq = pair.indexOf('=');
         params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
               eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      return params;
   }

   private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      if (bytes.length > 0) {
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
         }
      }
   }
}
