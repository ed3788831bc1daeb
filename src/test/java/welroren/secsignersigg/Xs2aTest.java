/*
 * Starts a local WM portal server over HTTPS holding three accounts and their powers of attorney,
 * then an embedded server pointed at it. It drives the XS2A two-step authentication REST resource
 * with java.net.http. start() seeds three SecSign IDs, an XS2A group holding the xs2a permissions,
 * and person ids for two users. A test logs in with a password for a short term token and starts
 * an AIS consent or PIS payment. It simulates the app's answer by writing the session state, then
 * polls for the access token and checks its claims. The database is shared by all tests, so open
 * sessions are closed before each one.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wmportal.WmPortalStub;

/** XS2A two-step authentication over HTTP on a started server, with the WM portal stand-in. */
class Xs2aTest {

   /**
    * Base path of the resource; call() appends the sub path.
    */
   private static final String PATH = "/rest/xs2a/v1/XS2ATwoStepAuth";
   private static final HttpClient CLIENT = HttpClient.newHttpClient();
   private static Server server;
   private static WmPortalStub portal;

   @BeforeAll
   static void start() throws Exception {
      // The portal serves TLS with this keystore, which start() also sets as the REST truststore
      // so the server accepts the portal.
      portal = new WmPortalStub("xs2a:secret@wmportal", "stubs/wmportal/wmportal.p12");
      String portalUrl = portal.start(0);
      // Each entry reads kind, holder person ids and an optional info flag: DE02 is joint for P1,
      // P2 and P3, and DE03 is single but info-only.
      portal.add("DE01", "single:P1");
      portal.add("DE02", "joint:P1,P2,P3:info");
      portal.add("DE03", "single:P2,P1:info");
      Properties settings = Server.loadSettings(null);
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:xs2atest;DB_CLOSE_DELAY=-1");
      settings.setProperty("xs2a.pis.wmportal.api.host", portalUrl.substring("https://".length()));
      settings.setProperty("x2sa.pis.wmportal.api.keycloak.url", portalUrl + "/realms/wm/protocol/openid-connect/token");
      settings.setProperty("x2sa.pis.wmportal.api.keycloak.user", "xs2a");
      settings.setProperty("x2sa.pis.wmportal.api.keycloak.password", "secret");
      settings.setProperty("x2sa.pis.wmportal.api.keycloak.clientid", "wmportal");
      settings.setProperty("restapi.truststore", "stubs/wmportal/wmportal.p12");
      settings.setProperty("restapi.truststore.password", "changeit");
      server = Server.start(settings);
      // All three users share the hashed password pw that login() sends.
      String pw = SessionContext.hashPassword("pw");
      sql("INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, Password) VALUES (30, 30, 1, 'psu', ?),"
            + " (31, 31, 1, 'anna', ?), (32, 32, 1, 'carol', ?)", pw, pw, pw);
      sql("INSERT INTO UserGroup (UserGroupId, OrgId, Name) VALUES (30, 1, 'XS2A')");
      sql("INSERT INTO UserGroupMember (UserGroupId, UserIdId) VALUES (30, 30)");
      // Copies every permission containing .xs2a. from the group with the lowest id into the XS2A
      // group, whose only member is psu, so carol is refused with 403.
      sql("INSERT INTO UserGroupPermission (UserGroupId, Name) SELECT 30, Name FROM UserGroupPermission"
            + " WHERE UserGroupId = (SELECT MIN(UserGroupId) FROM UserGroupPermission) AND Name LIKE '%.xs2a.%'");
      // psu is person P1 and anna P2; carol has none. The joint DE02 attorney for P1 and P2
      // therefore reaches anna.
      sql("INSERT INTO ExtPersonData (UserIdId, OrgId, DataTypeId, Content) VALUES (30, 1, 14, 'P1'), (31, 1, 14, 'P2')");
   }

   /** No user has an open authentication session from an earlier test. */
   @BeforeEach
   void closeOpenSessions() throws Exception {
      // Moving open sessions to 6, the state a cancelled session reports, lets psu's next request
      // start a fresh session.
      sql("UPDATE SessionParams SET State = 6 WHERE State IN (1, 7)");
   }

   @AfterAll
   static void stop() {
      server.stop();
      portal.stop();
   }

   private static void sql(String statement, Object... params) throws Exception {
      // Each call opens and commits its own connection, so the server's connections see the rows.
      try (Connection con = server.getAppContext().openConnection(); PreparedStatement st = con.prepareStatement(statement)) {
         for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
         }
         st.execute();
         con.commit();
      }
   }

   private static int state(long authSessionId) throws Exception {
      try (Connection con = server.getAppContext().openConnection()) {
         // Reads the session state through AuthService on a new connection.
         return new AuthService(server.getAppContext(), new ReaderOptions()).getState(authSessionId, con);
      }
   }

   /** The user confirms (3) or denies (4) the pending session in the app. */
   private static void respond(long authSessionId, int state) throws Exception {
      // Only a pending session (state 1) may be answered, so a test cannot answer the wrong one
      // unnoticed.
      assertEquals(1, state(authSessionId));
      sql("UPDATE SessionParams SET State = ? WHERE SessionParamsId = ?", state, authSessionId);
   }

   /** Calls with a bearer token, or with HTTP Basic (user:password). */
   private static HttpResponse<String> call(String method, String path, String auth, String json) throws Exception {
      // The body is sent as JSON when it starts with a brace and form-encoded otherwise;
      // "admin:admin" therefore goes as Basic, a token as Bearer.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + PATH + path))
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
            .header("Content-Type", json != null && json.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded")
            .header("Authorization", auth.contains(":") ? "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()) : "Bearer " + auth);
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   private static JsonObjectNode json(HttpResponse<String> response) throws Exception {
      // Fails with the body as message unless the status is 200, so server errors show in the test
      // output.
      assertEquals(200, response.statusCode(), response.body());
      return JsonParser.parse(response.body());
   }

   /** Password check: the short term token of a new server session. */
   private static String login(String user) throws Exception {
      // The admin calls via Basic and names the user to check in the form; the token comes back in
      // authorizationToken.
      return json(call("POST", "", "admin:admin", "secsignid=" + user + "&password=pw")).getString("authorizationToken");
   }

   /**
    * validUntil lies far ahead; tokenChecksRefuseAndSuspend replaces 2099 with 2001 to get a past
    * date.
    */
   private static String ais(String accounts) {
      return "{\"tppName\":\"Bank\",\"xs2aResourceId\":\"c-1\",\"accounts\":" + accounts + ",\"validUntil\":\"2099-01-01\"}";
   }

   /**
    * Amount 1234.5 EUR; scheduling is appended as raw JSON, or left out when null.
    */
   private static String payment(String debtor, String scheduling) {
      return "{\"tppName\":\"Shop\",\"xs2aResourceId\":\"p-1\",\"paymentDetails\":{\"debtorAccount\":\"" + debtor
            + "\",\"amount\":1234.5,\"currency\":\"EUR\",\"recipient\":\"Bob\",\"account\":\"DE99\",\"bic\":\"BANKDEFF\"}"
            + (scheduling == null ? "" : ",\"schedulingInformation\":" + scheduling) + "}";
   }

   private static String messages(long authSessionId) throws Exception {
      try (Connection con = server.getAppContext().openConnection();
            PreparedStatement st = con.prepareStatement("SELECT Messages FROM SessionParams WHERE SessionParamsId = ?")) {
         st.setLong(1, authSessionId);
         try (ResultSet rs = st.executeQuery()) {
            rs.next();
            return rs.getString(1);
         }
      }
   }

   @Test
   void passwordCheckIssuesShortTermToken() throws Exception {
      // The user name is trimmed and matched case-insensitively: %20PSU finds psu.
      JsonObjectNode ok = json(call("POST", "", "admin:admin", "secsignid=%20PSU&password=pw"));
      assertEquals("true", ok.getString("pwdcorrect"));
      ParsedToken token = new ParsedToken(ok.getString("authorizationToken"));
      assertTrue(TokenUtil.verify(token));
      assertEquals("psu", token.getClaim("secsignid"));
      // A wrong password and an unknown user give the identical body.
      assertEquals("{\"pwdcorrect\":false}", call("POST", "", "admin:admin", "secsignid=psu&password=no").body());
      assertEquals("{\"pwdcorrect\":false}", call("POST", "", "admin:admin", "secsignid=nobody&password=pw").body());
      // carol lacks the xs2a permissions.
      assertEquals(403, call("POST", "", "carol:pw", "secsignid=psu&password=pw").statusCode());
   }

   @Test
   void aisConsentIsConfirmedInTheAppForAnAccessToken() throws Exception {
      String token = login("psu");
      JsonObjectNode started = json(call("POST", "/ais-consent", token, ais("[\"DE01\",\"DE02\"]")));
      long id = started.getValue("authsessionid").getLong();
      assertEquals("1", started.getString("authsessionstate"));
      // Messages holds both the English and the German text of the request.
      assertTrue(messages(id).contains("\"Account access for Bank\",\"body\":\"Bank asks for access to these accounts:\""), messages(id));
      assertTrue(messages(id).contains("\"Kontozugriff für Bank\"") && messages(id).contains("[\"\",\"DE02\"]"));
      // the same request again resumes the pending session
      assertEquals(id, json(call("POST", "/ais-consent", token, ais("[\"DE01\",\"DE02\"]"))).getValue("authsessionid").getLong());
      // Still pending, so there is no access token yet.
      assertFalse(json(call("GET", "/" + id, token, null)).has("accessToken"));
      respond(id, 3);
      JsonObjectNode confirmed = json(call("GET", "/" + id, token, null));
      assertEquals("3", confirmed.getString("authsessionstate"));
      ParsedToken access = new ParsedToken(confirmed.getString("accessToken"));
      assertTrue(TokenUtil.verify(access));
      assertEquals("AIS", access.getClaim("xs2aGrantType"));
      assertEquals("P1", access.getClaim("personId"));
      assertEquals(java.util.List.of("DE01", "DE02"), access.getClaims().get("accounts"));
      long lifetime = Long.parseLong(access.getClaim("exp")) - System.currentTimeMillis() / 1000;
      // validUntil 2099 exceeds the maximum, so exp is cut to 180 days from now; the 60 s margin
      // covers the run time.
      assertTrue(lifetime > 180 * 86400 - 60 && lifetime <= 180 * 86400, "capped at the maximum validity: " + lifetime);
   }

   @Test
   void pisPaymentIsHashedAndShownInBothLanguages() throws Exception {
      String token = login("psu");
      String scheduling = "{\"executionRule\":\"FOLLOWING\",\"frequency\":\"MONTHLY\",\"executionDate\":\"2030-01-15\"}";
      long id = json(call("POST", "/pis-payment", token, payment("DE01", scheduling))).getValue("authsessionid").getLong();
      // Amounts and dates follow the language: 1,234.50 and 01/15/2030 in English, 1.234,50 in
      // German.
      assertTrue(messages(id).contains("Standing order of 1,234.50 EUR to Bob, DE99 (BIC BANKDEFF).")
            && messages(id).contains("[\"Frequency\",\"monthly\"],[\"First execution\",\"01/15/2030\"]"), messages(id));
      assertTrue(messages(id).contains("Dauerauftrag über 1.234,50 EUR") && messages(id).contains("[\"Turnus\",\"monatlich\"]"));
      respond(id, 3);
      ParsedToken access = new ParsedToken(json(call("GET", "/" + id, token, null)).getString("accessToken"));
      // The hash input keeps payment details and scheduling but drops tppName and xs2aResourceId,
      // and writes the amount with three decimals; its lowercase hex SHA-256 must equal the claim.
      String hashed = "{\"paymentDetails\":{\"debtorAccount\":\"DE01\",\"amount\":1234.500,\"currency\":\"EUR\",\"recipient\":\"Bob\","
            + "\"account\":\"DE99\",\"bic\":\"BANKDEFF\"},\"schedulingInformation\":" + scheduling + "}";
      assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(hashed.getBytes(StandardCharsets.UTF_8))),
            access.getClaim("paymentDetailHash"));
      assertEquals("PIS", access.getClaim("xs2aGrantType"));
      // deleting a payment: its own title
      String again = login("psu");
      // The delete path builds its own cancel title and body from the same payment.
      long delete = json(call("POST", "/pis-payment/delete", again, payment("DE01", null))).getValue("authsessionid").getLong();
      assertTrue(messages(delete).contains("\"Cancel a payment of Shop\",\"body\":\"Cancel the transfer of 1,234.50 EUR to Bob, DE99 (BIC BANKDEFF).\""), messages(delete));
   }

   @Test
   void jointPowerOfAttorneyNeedsEveryHolder() throws Exception {
      String token = login("psu");
      JsonObjectNode started = json(call("POST", "/pis-payment", token, payment("DE02", null)));
      long id = started.getValue("authsessionid").getLong();
      long other;
      // The joint DE02 attorney opened a second pending session for anna (person P2).
      try (Connection con = server.getAppContext().openConnection(); ResultSet rs = con.createStatement()
            .executeQuery("SELECT SessionParamsId FROM SessionParams WHERE UserName = 'anna' AND State = 1")) {
         assertTrue(rs.next());
         other = rs.getLong(1);
      }
      respond(id, 3);
      // psu's confirmation alone leaves the session pending.
      assertEquals("1", json(call("GET", "/" + id, token, null)).getString("authsessionstate"));
      assertEquals(1, state(other));
      respond(other, 3);
      JsonObjectNode confirmed = json(call("GET", "/" + id, token, null));
      assertEquals("3", confirmed.getString("authsessionstate"));
      assertTrue(TokenUtil.isValid(confirmed.getString("accessToken")));
      // an info-only power of attorney may not pay
      assertEquals(400, call("POST", "/pis-payment", login("psu"), payment("DE03", null)).statusCode());
   }

   @Test
   void cancelEndsTheAuthenticationSession() throws Exception {
      String token = login("psu");
      // all-accounts asks for every account and gets its own sentence.
      long id = json(call("POST", "/ais-consent", token, ais("[\"all-accounts\"]"))).getValue("authsessionid").getLong();
      assertTrue(messages(id).contains("Bank asks for access to all your accounts."));
      // Cancel without an id, and with an id that is not this session's, are both refused with
      // 400.
      assertEquals(400, call("POST", "/cancel", token, null).statusCode());
      assertEquals(400, call("POST", "/cancel/" + (id + 1), token, null).statusCode());
      assertEquals("6", json(call("POST", "/cancel/" + id, token, null)).getString("authsessionstate"));
      assertEquals(6, state(id));
   }

   @Test
   void tokenChecksRefuseAndSuspend() throws Exception {
      String token = login("psu");
      long id = json(call("POST", "/ais-consent", token, ais("[\"DE01\"]"))).getValue("authsessionid").getLong();
      // a token of the session with another nonce, or expired: 401, and the confirmation is suspended
      TokenPayload forged = new ParsedToken(token).getClaims();
      forged.put("nonce", "other");
      // The forged token is sent in a form body under Basic auth.
      assertEquals(401, call("GET", "/" + id, "admin:admin", "authorizationToken=" + TokenUtil.serialize(forged)).statusCode());
      // 5 is the suspended state; the genuine token is then refused with 400.
      assertEquals(5, state(id));
      assertEquals(400, call("GET", "/" + id, token, null).statusCode());
      token = login("psu");
      id = json(call("POST", "/ais-consent", token, ais("[\"DE01\"]"))).getValue("authsessionid").getLong();
      TokenPayload expired = new ParsedToken(token).getClaims();
      expired.put("exp", System.currentTimeMillis() / 1000 - 1);
      // An expired token in a JSON body also suspends the pending session, and it fails as Bearer
      // too.
      assertEquals(401, call("POST", "/ais-consent", "admin:admin", "{\"authorizationToken\":\"" + TokenUtil.serialize(expired) + "\"}").statusCode());
      assertEquals(5, state(id));
      assertEquals(401, call("GET", "/" + id, TokenUtil.serialize(expired), null).statusCode());
      // a token whose claims were changed after signing: 401, and the confirmation stays pending
      token = login("psu");
      id = json(call("POST", "/ais-consent", token, ais("[\"DE01\"]"))).getValue("authsessionid").getLong();
      TokenPayload changed = new ParsedToken(token).getClaims();
      changed.put("exp", System.currentTimeMillis() / 1000 + 86400);
      String[] parts = token.split("\\.");
      // Keeps the header and signature of the real token but swaps in the changed payload, so the
      // signature no longer matches.
      String tampered = parts[0] + "." + TokenUtil.serialize(changed).split("\\.")[1] + "." + parts[2];
      assertEquals(401, call("GET", "/" + id, "admin:admin", "authorizationToken=" + tampered).statusCode());
      // Unlike a wrong nonce or expiry, a bad signature leaves the session pending at 1.
      assertEquals(1, state(id));
      // Cancelling closes it, so the next login starts without an open session.
      assertEquals("6", json(call("POST", "/cancel/" + id, token, null)).getString("authsessionstate"));
      // another request on the pending session: 400, and suspended
      token = login("psu");
      id = json(call("POST", "/ais-consent", token, ais("[\"DE01\"]"))).getValue("authsessionid").getLong();
      // A different consent while one is pending is refused and suspends the pending one.
      assertEquals(400, call("POST", "/ais-consent", token, ais("[\"DE02\"]")).statusCode());
      assertEquals(5, state(id));
      // a denied confirmation earns no token; the session is then closed
      token = login("psu");
      id = json(call("POST", "/ais-consent", token, ais("[\"DE01\"]"))).getValue("authsessionid").getLong();
      assertEquals(400, call("GET", "/" + (id + 1), token, null).statusCode());
      respond(id, 4);
      assertFalse(json(call("GET", "/" + id, token, null)).has("accessToken"));
      // After a denial the token can no longer start requests.
      assertEquals(400, call("POST", "/ais-consent", token, ais("[\"DE01\"]")).statusCode());
      // a token signs in at the two-step resources only
      assertEquals(401, CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/rest/v1/Language"))
            .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
      // no token, a date in the past, other methods
      assertEquals(400, call("POST", "/ais-consent", "admin:admin", ais("[\"DE01\"]")).statusCode());
      // Replacing 2099 by 2001 puts validUntil in the past.
      assertEquals(400, call("POST", "/ais-consent", login("psu"), ais("[\"DE01\"]").replace("2099", "2001")).statusCode());
      // DELETE is not an allowed method on the base path.
      assertEquals(405, call("DELETE", "", "admin:admin", null).statusCode());
   }
}
