/*
 * Serves two endpoints over loopback HTTPS with a PKCS12 key store. A token endpoint issues random
 * five-minute tokens to one configured user and client. A lookup checks such a token and works out
 * payment permission and co-holders from the powers of attorney added per IBAN. Tokens pass from
 * the first handler to the second through a concurrent map, and start must run before stop.
 */
package wmportal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the WM portal API and its Keycloak, over HTTPS with the certificate of
 * stubs/wmportal/wmportal.p12 (password changeit; for 127.0.0.1 and localhost):
 * POST /realms/{realm}/protocol/openid-connect/token (password grant of its one account and client)
 * answers an access token valid for five minutes; GET /public/api/psd2/v1/powerOfAttorneyUsers
 * ?personId=&accountNumber= with that bearer token answers {"jointPoa","paymentIsAllowed","poaUsers"}
 * from the powers of attorney it holds: a person may pay from an account with a full (not info-only)
 * power; a joint account needs all its other full holders, listed in poaUsers.
 *
 * Run: java stubs/wmportal/WmPortalStub.java 8443 user:password@clientid "DE89370400440532013000=joint:P1,P2,P3:info"
 */
public class WmPortalStub {

   /** A power of attorney for an account: the person and whether it only allows information. */
   private record Holder(String personId, boolean infoOnly) {
   }

   private record Account(boolean joint, List<Holder> holders) {
   }

   private final String user;
   private final String password;
   private final String clientId;
   private final String keyStore;
   private final Map<String, Account> accounts = new ConcurrentHashMap<>();
   private final Map<String, Long> tokens = new ConcurrentHashMap<>();
   private HttpsServer server;

   /** @param account "user:password@clientid" of the Keycloak's one account */
   public WmPortalStub(String account, String keyStore) {
      int colon = account.indexOf(':');
      int at = account.lastIndexOf('@');
      this.user = account.substring(0, colon);
      this.password = account.substring(colon + 1, at);
      this.clientId = account.substring(at + 1);
      this.keyStore = keyStore;
   }

   /** Adds an account's powers of attorney: "joint:P1,P2,P3:info" or "single:P1". */
   public void add(String iban, String powers) {
      String[] parts = powers.split(":", 2);
      List<Holder> holders = new ArrayList<>();
      for (String holder : parts[1].split(",")) {
         holders.add(new Holder(holder.replace(":info", ""), holder.endsWith(":info")));
      }
      accounts.put(iban, new Account("joint".equals(parts[0]), holders));
   }

   /** Starts on the loopback port (0: any) and returns its base URL. */
   public String start(int port) throws Exception {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keyStore)) {
         keys.load(in, "changeit".toCharArray());
      }
      KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(keys, "changeit".toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(factory.getKeyManagers(), null, null);
      server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ssl));
      // Any realm name under /realms/ is served here, where Keycloak answers an unknown realm with
      // an error.
      server.createContext("/realms/", this::token);
      server.createContext("/public/api/psd2/v1/powerOfAttorneyUsers", this::powerOfAttorneyUsers);
      server.start();
      return "https://127.0.0.1:" + server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private void token(HttpExchange exchange) throws IOException {
      Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/protocol/openid-connect/token")) {
         send(exchange, 404, "{\"error\":\"not_found\"}");
      } else if (!"password".equals(form.get("grant_type")) || !user.equals(form.get("username"))
            || !password.equals(form.get("password")) || !clientId.equals(form.get("client_id"))) {
         // A wrong client_id also gives invalid_grant here, where Keycloak reports invalid_client.
         send(exchange, 401, "{\"error\":\"invalid_grant\"}");
      } else {
         byte[] random = new byte[24];
         new SecureRandom().nextBytes(random);
         // The token is random hex, not a signed JWT as Keycloak issues, and no refresh token is
         // returned.
         String token = java.util.HexFormat.of().formatHex(random);
         tokens.put(token, System.currentTimeMillis() + 300_000);
         send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":300}");
      }
   }

   private void powerOfAttorneyUsers(HttpExchange exchange) throws IOException {
      String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      Long until = authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
      if (until == null || until < System.currentTimeMillis()) {
         send(exchange, 401, "{\"error\":\"invalid_token\"}");
         return;
      }
      Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
      Account account = accounts.get(String.valueOf(query.get("accountNumber")));
      String person = query.get("personId");
      boolean allowed = false;
      List<String> others = new ArrayList<>();
      for (Holder holder : account == null ? List.<Holder>of() : account.holders()) {
         if (holder.personId().equals(person)) {
            allowed = !holder.infoOnly();
         } else if (!holder.infoOnly()) {
            others.add("\"" + holder.personId() + "\"");
         }
      }
      boolean joint = allowed && account.joint();
      send(exchange, 200, "{\"jointPoa\":" + joint + ",\"paymentIsAllowed\":" + allowed + ",\"poaUsers\":["
            + (joint ? String.join(",", others) : "") + "]}");
   }

   private static Map<String, String> parse(String form) {
      Map<String, String> values = new HashMap<>();
      if (form != null && !form.isEmpty()) {
         for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                  eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
      return values;
   }

   private static void send(HttpExchange exchange, int status, String json) throws IOException {
      byte[] body = json.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   public static void main(String[] args) throws Exception {
      WmPortalStub stub = new WmPortalStub(args.length > 1 ? args[1] : "xs2a:secret@wmportal", "stubs/wmportal/wmportal.p12");
      for (int i = 2; i < args.length; i++) {
         String[] account = args[i].split("=", 2);
         stub.add(account[0], account[1]);
      }
      System.out.println("WM portal stand-in at " + stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443));
   }
}
