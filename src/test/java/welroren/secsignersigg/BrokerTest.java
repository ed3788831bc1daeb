package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Identity broker area: login groups, global login configuration, SAML, config services. */
class BrokerTest {

   private static Server server;
   private static final HttpClient CLIENT = HttpClient.newHttpClient();

   @BeforeAll
   static void start() throws Exception {
      Properties settings = Server.loadSettings(null);
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:brokertest;DB_CLOSE_DELAY=-1");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   private static HttpResponse<String> call(String method, String path, String body) throws Exception {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   private static void sql(String statement) throws Exception {
      try (Connection con = server.getAppContext().openConnection()) {
         con.createStatement().execute(statement);
         con.commit();
      }
   }

   @Test
   void loginGroupsFollowTheFeatureSettings() {
      Properties settings = new Properties();
      settings.setProperty("feature.secsignid", "true");
      AppContext context = new AppContext(settings) { };
      assertTrue(new PasswordLoginAuthGroup().isPermitted(context));
      assertTrue(new SecSignIdTwoFactorAuthGroup().isPermitted(context));
      assertTrue(new TwoStepPasswordSecSignIdAuthGroup().isPermitted(context));
      assertFalse(new TotpPasswordAuthGroup().isPermitted(context));
      assertFalse(new SmsOtpPasswordAuthGroup().isPermitted(context));
      assertEquals(List.of(3L), new TwoStepPasswordSecSignIdAuthGroup().getRequiredGroupIds());
      assertTrue(new SmsOtpPasswordAuthGroup().getRequiredGroupIds().isEmpty());
      assertTrue(new PasswordLoginAuthGroup().getEndpoints().contains("welroren.secsignid.rest.v2.Login.login"));
   }

   @Test
   void globalLoginIsSetReplacedAndCleared() throws Exception {
      sql("INSERT INTO SamlIdentityProv (SamlIdentityProvId, orgId, name) VALUES (41, 1, 'Corporate SAML')");
      sql("INSERT INTO OidcIdentityProv (OidcIdentityProvId, orgId, name) VALUES (42, 1, 'Corporate OIDC')");
      String page = "/rest/v1/LoginConfiguration";
      assertEquals("{\"idpName\":\"\"}", call("GET", page, null).body());
      assertEquals(200, call("POST", page, "identityProvId=41&protocol=SAML").statusCode());
      assertEquals("{\"idpName\":\"Corporate SAML\"}", call("GET", page, null).body());
      assertEquals(200, call("POST", page, "identityProvId=42&protocol=oidc").statusCode());
      assertEquals("{\"idpName\":\"Corporate OIDC\"}", call("GET", page, null).body());
      assertEquals(404, call("POST", page, "identityProvId=x&protocol=SAML").statusCode());
      assertEquals(500, call("POST", page, "identityProvId=99&protocol=OIDC").statusCode());
      assertEquals(500, call("POST", page, "identityProvId=41&protocol=LDAP").statusCode());
      assertEquals(405, call("DELETE", page, null).statusCode());
      assertEquals(404, call("GET", page + "/1/2", null).statusCode());
      assertEquals("{\"idpName\":\"Corporate OIDC\"}", call("GET", page, null).body());
      assertEquals(200, call("POST", page, "identityProvId=none").statusCode());
      assertEquals("{\"idpName\":\"\"}", call("GET", page, null).body());
   }
}
