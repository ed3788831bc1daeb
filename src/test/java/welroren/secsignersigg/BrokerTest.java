/*
 * Shares one server across all tests: an in-memory database, the SAML IdP keystore and an SMTP
 * sink. Most tests seed rows with sql and then call REST paths with Basic credentials. The SAML
 * and OpenID Connect flows run on loopback HttpServers of the test's own (behindLicence,
 * oidcBroker), where the handlers are entered past their licence checks while IdP stubs answer.
 * Rows one test writes stay for later tests, so ids and names are kept distinct, and the SAML SP
 * test removes its links when done.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import oidc.OidcIdpStub;
import samlidp.SamlIdpStub;
import smtp.SmtpSinkStub;
import welroren.mobile.bo.SecSignID;
import welroren.mobile.bo.OidcClient;
import welroren.mobile.bo.SamlIdentityProv;
import welroren.mobile.bo.SamlServiceProv;

/** Identity broker area: login groups, global login configuration, SAML, config services. */
class BrokerTest {

   /**
    * Rows one test writes stay in this server's database for the others, so seeded ids such as 41,
    * 43 or 44 are never reused.
    */
   private static Server server;
   /**
    * Collects every mail the server sends; mobilePhoneChangeUpdatesTheProfileAndMailsTheUser reads
    * them by index.
    */
   private static SmtpSinkStub smtp;
   /**
    * The default HttpClient does not follow redirects, so tests read the Location headers
    * themselves.
    */
   private static final HttpClient CLIENT = HttpClient.newHttpClient();

   @BeforeAll
   static void start() throws Exception {
      Properties settings = Server.loadSettings(null);
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:brokertest;DB_CLOSE_DELAY=-1");
      // The keystore and password the server is given for its SAML identity provider role.
      settings.setProperty("saml.idp.keystore", "stubs/samlidp/idp.p12");
      settings.setProperty("saml.idp.keystore.password", "changeit");
      // Started first on a free port, so that port can go into mail.smtp.port before the server
      // starts.
      smtp = new SmtpSinkStub(0);
      settings.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
      settings.setProperty("feature.secsignid", "true"); // the organisation's default e-mail group and patterns
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() throws Exception {
      server.stop();
      smtp.stop();
   }

   private static HttpResponse<String> call(String method, String path, String body) throws Exception {
      // Uses the admin credentials unless a test passes others.
      return call(method, path, body, "admin:admin");
   }

   private static HttpResponse<String> call(String method, String path, String body, String user) throws Exception {
      // Content-Type is JSON only when the body starts with "{"; every other request, including
      // one without a body, is labelled as form data.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", body != null && body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   /**
    * Each call opens its own connection and commits, so the server sees the change at once.
    * Parameters bind to the ? marks in order, even across several statements in one string.
    */
   private static void sql(String statement, Object... params) throws Exception {
      try (Connection con = server.getAppContext().openConnection(); PreparedStatement st = con.prepareStatement(statement)) {
         for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
         }
         st.execute();
         con.commit();
      }
   }

   @Test
   void loginGroupsFollowTheFeatureSettings() {
      Properties settings = new Properties();
      settings.setProperty("feature.secsignid", "true");
      // An empty anonymous subclass gives a context with only feature.secsignid set, without
      // needing a server.
      AppContext context = new AppContext(settings) { };
      assertTrue(new PasswordLoginAuthGroup().isPermitted(context));
      assertTrue(new SecSignIdTwoFactorAuthGroup().isPermitted(context));
      assertTrue(new TwoStepPasswordSecSignIdAuthGroup().isPermitted(context));
      assertFalse(new TotpPasswordAuthGroup().isPermitted(context));
      assertFalse(new SmsOtpPasswordAuthGroup().isPermitted(context));
      // The two-step group requires the single group id 3; the SMS OTP group requires none.
      assertEquals(List.of(3L), new TwoStepPasswordSecSignIdAuthGroup().getRequiredGroupIds());
      assertTrue(new SmsOtpPasswordAuthGroup().getRequiredGroupIds().isEmpty());
   }

   @Test
   void globalLoginIsSetReplacedAndCleared() throws Exception {
      // Providers 41 (SAML) and 42 (OIDC) in org 1 are the two targets the global login can point
      // at.
      sql("INSERT INTO SamlIdentityProv (SamlIdentityProvId, orgId, name) VALUES (41, 1, 'Corporate SAML')");
      sql("INSERT INTO OidcIdentityProv (OidcIdentityProvId, orgId, name) VALUES (42, 1, 'Corporate OIDC')");
      String page = "/rest/v1/LoginConfiguration";
      // With no global login chosen, the name is the empty string.
      assertEquals("{\"idpName\":\"\"}", call("GET", page, null).body());
      assertEquals(200, call("POST", page, "identityProvId=41&protocol=SAML").statusCode());
      assertEquals("{\"idpName\":\"Corporate SAML\"}", call("GET", page, null).body());
      // The lower-case "oidc" is accepted, so the protocol is matched without regard to case.
      assertEquals(200, call("POST", page, "identityProvId=42&protocol=oidc").statusCode());
      assertEquals("{\"idpName\":\"Corporate OIDC\"}", call("GET", page, null).body());
      // A non-numeric id gives 404, while an unknown id (99) or protocol (LDAP) gives 500. The
      // later GET shows that none of these failures changed the stored choice.
      assertEquals(404, call("POST", page, "identityProvId=x&protocol=SAML").statusCode());
      assertEquals(500, call("POST", page, "identityProvId=99&protocol=OIDC").statusCode());
      assertEquals(500, call("POST", page, "identityProvId=41&protocol=LDAP").statusCode());
      assertEquals(405, call("DELETE", page, null).statusCode());
      // Extra path segments after the page give 404.
      assertEquals(404, call("GET", page + "/1/2", null).statusCode());
      assertEquals("{\"idpName\":\"Corporate OIDC\"}", call("GET", page, null).body());
      // hank is a user of org 1 with no group; both reading and changing the configuration answer
      // 403 for him.
      sql("INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) VALUES (96, 1, 'hank', ?)", SessionContext.hashPassword("pw"));
      assertEquals(403, call("GET", page, null, "hank:pw").statusCode());
      assertEquals(403, call("POST", page, "identityProvId=none", "hank:pw").statusCode());
      // "none" as the id clears the choice, which brings back the empty name.
      assertEquals(200, call("POST", page, "identityProvId=none").statusCode());
      assertEquals("{\"idpName\":\"\"}", call("GET", page, null).body());
   }

   /**
    * Base64-encodes the XML as the response field, expects the SamlResponse constructor to throw
    * SamlException and returns its code.
    */
   private static int samlError(String xml, String destination, List<PublicKeyCertificate> signers) {
      String b64 = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
      return assertThrows(SamlException.class, () -> new SamlResponse(b64, destination, signers)).getErrorCode();
   }

   /** The response with its Assertion encrypted for the credential (AES-128-CBC, the key wrapped by RSA-OAEP), as Base64. */
   private static String encryptAssertion(String xml, PrivateKeyCredential credential) throws Exception {
      // A greedy (?s) match from the first "<saml:Assertion" to the last "</saml:Assertion>", so
      // the whole assertion, with its signature, becomes the text to encrypt.
      String assertion = xml.replaceAll("(?s).*(<saml:Assertion.*</saml:Assertion>).*", "$1");
      SecretKey key = KeyGenerator.getInstance("AES").generateKey();
      Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
      aes.init(Cipher.ENCRYPT_MODE, key);
      java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
      // The IV goes first and the ciphertext after it, the layout the decrypting side reads for
      // CBC.
      data.write(aes.getIV());
      data.write(aes.doFinal(assertion.getBytes(StandardCharsets.UTF_8)));
      // The AES key is wrapped with the credential's public key, so only the matching private key
      // can unwrap it.
      Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
      rsa.init(Cipher.WRAP_MODE, credential.getCertificate().getPublicKey());
      // The prefix ends inside the Algorithm attribute; each use appends its own algorithm suffix
      // and closing quote.
      String xenc = "xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"><xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#";
      String encrypted = "<saml:EncryptedAssertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><xenc:EncryptedData " + xenc
            + "aes128-cbc\"/><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><xenc:EncryptedKey " + xenc + "rsa-oaep-mgf1p\"/>"
            + "<xenc:CipherData><xenc:CipherValue>" + Base64.getEncoder().encodeToString(rsa.wrap(key)) + "</xenc:CipherValue></xenc:CipherData>"
            + "</xenc:EncryptedKey></ds:KeyInfo><xenc:CipherData><xenc:CipherValue>" + Base64.getEncoder().encodeToString(data.toByteArray())
            + "</xenc:CipherValue></xenc:CipherData></xenc:EncryptedData></saml:EncryptedAssertion>";
      // Replacing only the assertion text leaves the rest of the response, its Destination and
      // status, as they were.
      return Base64.getEncoder().encodeToString(xml.replace(assertion, encrypted).getBytes(StandardCharsets.UTF_8));
   }

   @Test
   void samlRequestToIdpAndVerifiedResponse() throws Exception {
      String acs = "http://127.0.0.1/SamlIdentityBrokerLogin/corp";
      // The stub signs alice in for the given ACS URL; the third argument gives her password and
      // groups.
      SamlIdpStub stub = new SamlIdpStub(0, acs, "alice:secret:staff,saml-users");
      try {
         SamlIdentityProv idp = new SamlIdentityProv();
         idp.setName("corp");
         idp.setServiceUrl(stub.getUrl() + "/sso");
         idp.setIssuer("http://127.0.0.1/sp");
         // Builds the AuthnRequest for org 1 and the redirect URL that carries relay state
         // "losp_7". The stub answers the GET with an auto-post form.
         String url = SamlRedirectUrlBuilder.createSamlRedirectUrl(SamlRedirectUrlBuilder.buildSamlRequest(idp, 1L), "losp_7",
               1L, idp.getServiceUrl(), idp.getName(), false, null);
         String form = CLIENT.send(HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Basic "
               + Base64.getEncoder().encodeToString("alice:secret".getBytes())).build(), HttpResponse.BodyHandlers.ofString()).body();
         assertTrue(form.contains("name=\"RelayState\" value=\"losp_7\""), form);
         // Captures the value of the SAMLResponse input, the Base64 response.
         String b64 = form.replaceAll("(?s).*name=\"SAMLResponse\" value=\"([^\"]+)\".*", "$1");
         List<PublicKeyCertificate> signers = List.of(new PublicKeyCertificate(stub.getCertificate().getEncoded()));

         // Checks against the acs destination and the stub's certificate as signer; any mismatch
         // throws.
         SamlResponse response = new SamlResponse(b64, acs, signers);
         // Null asks for the NameID and an attribute name asks for that attribute; an absent
         // attribute gives null.
         assertEquals("alice", response.getAuthenticatedUsername(null));
         assertEquals("alice@example.com", response.getAuthenticatedUsername("mail"));
         assertNull(response.getAuthenticatedUsername("phone"));
         assertEquals("staff,saml-users", response.getClaim("groups"));
         assertTrue(response.getAttributesJson().contains("\"NameID\":\"alice\""));
         // The response's InResponseTo finds the request made by buildSamlRequest. The second
         // lookup gives null, so a pending request is removed when found and cannot be answered
         // twice.
         IdentityProviderLookup.PendingAuthRequest pending = SamlHelper.findPendingRequest(response.getInResponseTo());
         assertEquals("corp", pending.idpName);
         assertEquals(1L, pending.orgId);
         assertNull(SamlHelper.findPendingRequest(response.getInResponseTo()));

         String xml = Base64Codec.decode(b64);
         // A certificate that did not sign the response.
         PublicKeyCertificate other = new PublicKeyCertificate(CertificateFactory.getInstance("X.509")
               .generateCertificate(getClass().getResourceAsStream("/cacert.pem")).getEncoded());
         // Code 8 comes from a wrong signer list or none at all. Code 7 comes from a wrong
         // destination, a changed NameID, a removed signature or XML that does not parse. Code 9
         // comes from a status other than Success.
         assertEquals(8, samlError(xml, acs, List.of(other)));
         assertEquals(8, samlError(xml, acs, null)); // no signer named by metadata
         assertEquals(7, samlError(xml, acs + "x", signers));
         assertEquals(7, samlError(xml.replace(">alice<", ">mallory<"), acs, signers));
         assertEquals(7, samlError(xml.replaceAll("(?s)<ds:Signature.*</ds:Signature>", ""), acs, signers));
         assertEquals(7, samlError("<nope", acs, signers));
         assertEquals(9, samlError(xml.replace("status:Success", "status:Requester"), acs, signers));

         // an encrypted Assertion: decrypted, its own signature checked against the signers
         PrivateKeyCredential sp = SamlBaseHandler.loadCredential();
         String encrypted = encryptAssertion(xml, sp);
         // Decrypted with the SP credential, then the assertion's own signature is checked against
         // the signers; with a foreign signer list the next line fails with 8.
         SamlResponse decrypted = new SamlResponse(encrypted, true, acs, signers, true, sp);
         assertEquals("alice@example.com", decrypted.getAuthenticatedUsername("mail"));
         assertTrue(decrypted.getAttributesJson().contains("\"NameID\":\"alice\""));
         assertEquals(8, assertThrows(SamlException.class, () -> new SamlResponse(encrypted, true, acs, List.of(other), true, sp)).getErrorCode());
         String unsigned = encryptAssertion(xml.replaceAll("(?s)<ds:Signature.*</ds:Signature>", ""), sp);
         // With the fifth argument false, an assertion stripped of every signature is still
         // accepted after decryption.
         assertEquals("alice", new SamlResponse(unsigned, true, acs, signers, false, sp).getAuthenticatedUsername(null));
      } finally {
         stub.stop();
      }
   }

   /** A server of the test's own that runs the SAML calls behind their licence checks (the licence stays off). */
   private static HttpServer behindLicence() throws Exception {
      // Loopback only, on a free port.
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      http.createContext("/", exchange -> {
         // The handler is picked by the path without its leading slash. getPath carries no query,
         // so a request for "SamlSso?org=3" still equals "SamlSso".
         String call = exchange.getRequestURI().getPath().substring(1);
         // try-with-resources closes the exchange after each request.
         try (exchange) {
            // Paths starting "SamlIdentityBroker" run the broker call. Paths starting "SamlS"
            // (SamlSso, SamlSlo) complete a SAML action, passing true only for SamlSso. All
            // others, such as SSO and SAMLCancel, run the SAML request. Each anonymous handler
            // replaces handle with just that call.
            BrokerDispatcher.run((context, request, response, org, session) -> call.startsWith("SamlIdentityBroker")
                  ? new IdentityBrokerHandler(context, request, response, org, session) {
                     protected void handle() { runIdentityBrokerCall(); } }
                  : call.startsWith("SamlS") ? new SamlSsoHandler(context, request, response, org, session) {
                     protected void handle() { completeSamlAction(call.equals("SamlSso")); } }
                  : new SamlRequestHandler(context, request, response, org, session) {
                     protected void handle() { runSamlRequest(); } }, exchange);
         } catch (JsonParseException e) {
            throw new IOException(e);
         }
      });
      http.start();
      return http;
   }

   private static HttpResponse<String> send(String url, String form, String... headers) throws Exception {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
      // headers takes alternating names and values.
      if (headers.length > 0) {
         request.headers(headers);
      }
      // With a form the request becomes a POST; without one, the builder's default GET is sent.
      if (form != null) {
         request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
      }
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   private static String header(HttpResponse<String> answer, String name) {
      // Keeps the first value up to its first ';', so a Set-Cookie header yields just
      // "name=value", ready to send back. A missing header gives "".
      return answer.headers().firstValue(name).orElse("").split(";")[0];
   }

   private static String basic(String user) {
      return "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
   }

   /** The SAMLResponse of the form. */
   private static String samlField(String form) {
      return form.replaceAll("(?s).*name=\"SAMLResponse\" value=\"([^\"]+)\".*", "$1");
   }

   private static String samlResponse(String form) {
      // URL-encoded because Base64 text can hold +, / and =, which form decoding would change.
      return "SAMLResponse=" + URLEncoder.encode(samlField(form), StandardCharsets.UTF_8);
   }

   @Test
   void samlBrokerSignsInAndOutThroughTheIdentityProvider() throws Exception {
      // The ACS URL the broker expects for org 1 and provider "stub"; the stub posts its responses
      // there.
      String acs = IdentityProviderLookup.buildExpectedIssuer(1L, "stub");
      SamlIdpStub idp = new SamlIdpStub(0, acs, "erin:secret");
      HttpServer licensed = behindLicence();
      try {
         // Provider 43 names the stub's SSO, metadata and logout URLs. The signer certificate is
         // known only through the metadata URL, as the refusal after that URL is cleared shows.
         sql("INSERT INTO SamlIdentityProv (SamlIdentityProvId, orgId, name, issuer, serviceUrl, metadataUrl, logoutUrl)"
               + " VALUES (43, 1, 'stub', 'https://sp.example/stub', ?, ?, ?)", idp.getUrl() + "/sso", idp.getUrl() + "/metadata", idp.getUrl() + "/logout");
         String base = "http://127.0.0.1:" + licensed.getAddress().getPort();
         String login = base + "/SamlIdentityBrokerLogin/stub";
         // With testlogin=true the flow ends on the provider's admin page,
         // /rest/v1/SAMLIdentityProvider/43, instead of signing in.
         String toIdp = header(send(base + "/SamlIdentityBrokerAuthorization/stub?testlogin=true", null), "Location");
         // Three steps: the broker's redirect to the stub, the stub's login with erin's
         // credentials returning a form, and posting that form's response to the broker's login
         // path.
         HttpResponse<String> test = send(login, samlResponse(send(toIdp, null, "Authorization", basic("erin:secret")).body()));
         assertEquals(LoginTextSetter.getBaseUrl(1L) + "/rest/v1/SAMLIdentityProvider/43", header(test, "Location"));
         String page = call("GET", "/rest/v1/SAMLIdentityProvider/43", null).body();
         // The attributes are kept as a JSON string inside the page's JSON, so the quotes around
         // NameID appear escaped.
         assertTrue(page.startsWith("{\"name\":\"stub\"") && page.contains("NameID\\\":\\\"erin"), page);

         // The same flow without testlogin signs erin in: 303 and a session cookie.
         toIdp = header(send(base + "/SamlIdentityBrokerAuthorization/stub", null), "Location");
         HttpResponse<String> signedIn = send(login, samlResponse(send(toIdp, null, "Authorization", basic("erin:secret")).body()));
         String cookie = header(signedIn, "Set-Cookie");
         assertTrue(signedIn.statusCode() == 303 && cookie.startsWith("secsign-server-session-id="), cookie);
         // wrongly signed, expired, not yet valid
         List<String> refused = new java.util.ArrayList<>(List.of(idp.buildResponse(null, acs, null, "erin").replace(">erin<", ">mallory<")));
         for (long shift : new long[] { -7200, 7200 }) {
            idp.conditionsShift = shift;
            refused.add(idp.buildResponse(null, acs, null, "erin"));
         }
         for (String xml : refused) {
            String b64 = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
            assertEquals(400, send(login, "SAMLResponse=" + URLEncoder.encode(b64, StandardCharsets.UTF_8)).statusCode());
         }
         // without metadata no signer is known: refused
         idp.conditionsShift = 0;
         // The shift was reset first, so only the missing metadata is left to cause this refusal.
         sql("UPDATE SamlIdentityProv SET metadataUrl = NULL WHERE SamlIdentityProvId = 43");
         String b64 = Base64.getEncoder().encodeToString(idp.buildResponse(null, acs, null, "erin").getBytes(StandardCharsets.UTF_8));
         assertEquals(400, send(login, "SAMLResponse=" + URLEncoder.encode(b64, StandardCharsets.UTF_8)).statusCode());
         // The first logout with the session redirects to the stub's logout URL; the second finds
         // no session and answers 204.
         HttpResponse<String> logout = send(base + "/SamlIdentityBrokerLogout/stub", null, "Cookie", cookie);
         assertEquals(idp.getUrl() + "/logout", header(logout, "Location"));
         assertEquals(204, send(base + "/SamlIdentityBrokerLogout/stub", null, "Cookie", cookie).statusCode());
      } finally {
         licensed.stop(0);
         idp.stop();
      }
   }

   /** The /SSO call of the organisation with an AuthnRequest (ID _r1) of the service provider. */
   private static String ssoUrl(String base, long org, String issuer) {
      // An AuthnRequest with ID _r1 and the given issuer, Base64-encoded without compression and
      // URL-encoded into the query.
      String request = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_r1\" Version=\"2.0\">"
            + "<saml:Issuer xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">" + issuer + "</saml:Issuer></samlp:AuthnRequest>";
      return base + "/SSO?org=" + org + "&SAMLRequest=" + URLEncoder.encode(Base64.getEncoder().encodeToString(request.getBytes()), StandardCharsets.UTF_8);
   }

   @Test
   void samlIdpAnswersItsServiceProvidersAfterTheLoginPage() throws Exception {
      // Org 3 gets SP 44, group 45 linked to it, and attribute 46 mapping emailAddress to mail. It
      // also gets kim (85, member of 45, with a profile e-mail) and leo (86, in no group). Both ?
      // are password hashes.
      sql("INSERT INTO SamlServiceProv (SamlServiceProvId, orgId, name, issuer, acsUrl) VALUES (44, 3, 'portal', 'https://sp.example', 'https://sp.example/acs');"
            + "INSERT INTO UserGroup (UserGroupId, OrgId, Name) VALUES (45, 3, 'sso');"
            + "INSERT INTO SamlSPUserGroup (samlServiceProvId, userGroupId) VALUES (44, 45);"
            + "INSERT INTO SamlRespAttrib (SamlRespAttribId, orgId, name, attributeName) VALUES (46, 3, 'emailAddress', 'mail');"
            + "INSERT INTO SamlAttrSrvProv (samlServiceProvId, samlRespAttribId) VALUES (44, 46);"
            + "INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, Password) VALUES (850, 85, 3, 'kim', ?), (860, 86, 3, 'leo', ?);"
            + "INSERT INTO UserGroupMember (UserGroupId, UserIdId) VALUES (45, 85);"
            + "INSERT INTO IdProfile (secSignIdId, userIdId, emailAddress) VALUES (850, 85, 'kim@example.com')",
            SessionContext.hashPassword("pw"), SessionContext.hashPassword("pw"));
      HttpServer licensed = behindLicence();
      try {
         String base = "http://127.0.0.1:" + licensed.getAddress().getPort();
         String sso = ssoUrl(base, 3, "https://sp.example") + "&RelayState=back";
         // Slot 0 holds the cookie of the waiting SAML request and slot 1 the session of the
         // signed-in user; after the loop slot 1 is kim's session.
         String[] cookies = new String[2];
         // leo goes first and must get 400 because he is not in the SP's group; kim then gets 200.
         for (String user : new String[] { "leo:pw", "kim:pw" }) {
            HttpResponse<String> toLogin = send(sso, null);
            cookies[0] = header(toLogin, "Set-Cookie");
            // The SSO call stores the request and sends the browser to the main server's SAML
            // login page for org 3.
            assertTrue(header(toLogin, "Location").startsWith("/rest/login/v1/SAML?org=3&"));
            String loginPage = "http://127.0.0.1:" + server.getPort() + header(toLogin, "Location");
            // Without credentials the login page answers 401.
            assertEquals(401, send(loginPage, null).statusCode());
            HttpResponse<String> signedIn = send(loginPage, null, "Authorization", basic(user));
            cookies[1] = header(signedIn, "Set-Cookie");
            assertEquals("/SamlSso?org=3", header(signedIn, "Location"));
            // Sending both cookies lets SamlSso pair the waiting request with the signed-in user.
            HttpResponse<String> answer = send(base + "/SamlSso?org=3", null, "Cookie", String.join("; ", cookies));
            assertEquals(user.startsWith("leo") ? 400 : 200, answer.statusCode(), answer.body());
            if (user.startsWith("kim")) {
               assertTrue(answer.body().contains("action=\"https://sp.example/acs\"") && answer.body().contains("value=\"back\""));
               // The answer is signed with the server's own credential, so its certificate is the
               // signer to check; InResponseTo echoes _r1.
               SamlResponse response = new SamlResponse(samlField(answer.body()),
                     "https://sp.example/acs", List.of(new PublicKeyCertificate(SamlBaseHandler.loadCredential().getCertificate().getEncoded())));
               assertEquals("kim", response.getAuthenticatedUsername(null));
               // mail is filled from the profile's emailAddress through attribute 46.
               assertEquals("kim@example.com", response.getClaim("mail"));
               assertEquals("_r1", response.getInResponseTo());
            }
         }
         // SLO after SSO ends the signed-in session
         assertEquals(303, send(base + "/SamlSlo?org=3", null, "Cookie", cookies[1]).statusCode());
         // After SLO the same session cookie no longer signs in: 401.
         assertEquals(401, send("http://127.0.0.1:" + server.getPort() + "/rest/login/v1/SAML?org=3", null, "Cookie", cookies[1]).statusCode());
         // cancel
         String waiting = header(send(sso, null), "Set-Cookie");
         assertEquals(400, send(base + "/SAMLCancel?org=3", null, "Cookie", waiting).statusCode());
         assertTrue(send(base + "/SamlSso?org=3", null, "Cookie", waiting).body().contains("There is no SAML login to complete."));
      } finally {
         licensed.stop(0);
         // samlAndOidcConfigsOfAnOrganisation counts all links and attributes
         sql("DELETE FROM SamlSPUserGroup WHERE samlServiceProvId = 44; DELETE FROM SamlAttrSrvProv WHERE samlServiceProvId = 44;"
               + "DELETE FROM SamlRespAttrib WHERE SamlRespAttribId = 46");
      }
   }

   @Test
   void samlAndOidcConfigsOfAnOrganisation() throws Exception {
      try (Connection con = server.getAppContext().openConnection()) {
         // A component request on this connection with an empty SessionContext supplies the config
         // services.
         ComponentContainer.Request components = server.getContainer().openRequest(con, new SessionContext());
         SamlIdpConfigService saml = components.get(SamlIdpConfigService.class);
         SamlServiceProv sp = new SamlServiceProv();
         sp.setName("wiki");
         sp.setUnitId(5L);
         saml.createSamlServiceProv(sp, 1L);
         SamlServiceProv other = new SamlServiceProv();
         other.setName("wiki");
         // SP names are unique per organisation: the same name is refused with 409 in org 1 and
         // accepted in org 2.
         assertEquals(409, assertThrows(ConflictException.class, () -> saml.createSamlServiceProv(other, 1L)).getErrorCode());
         saml.createSamlServiceProv(other, 2L);
         assertEquals("wiki", new SamlServiceProvConfig().loadAll(2L, con).get(0).getName());
         Long id = saml.getSamlServiceProvByName("wiki", 1L).getId();
         // getSamlServiceProvId(1, id) answers 5, the unit set above, while the same id looked up
         // for org 2 finds nothing.
         assertEquals(5L, saml.getSamlServiceProvId(1L, id));
         assertNull(saml.getSamlServiceProv(2L, id));
         SamlServiceProv change = new SamlServiceProv();
         change.setUnitId(6L);
         // The change object carries only the unit; the name stays "wiki", as the lookup by unit 6
         // shows.
         saml.updateSamlServiceProv(change, id, 1L);
         assertEquals("wiki", saml.getSamlServiceProvsByUnit(6L, 1L).get(0).getName());
         // An update from another organisation is refused with 404, thrown as ConflictException.
         assertEquals(404, assertThrows(ConflictException.class, () -> saml.updateSamlServiceProv(change, id, 2L)).getErrorCode());
         sql("INSERT INTO SamlRespAttrib (SamlRespAttribId, orgId, name) VALUES (51, 1, 'mail')");
         sql("INSERT INTO SamlAttrSrvProv (samlServiceProvId, samlRespAttribId) VALUES (?, 51)", id);
         sql("INSERT INTO SamlSPUserGroup (samlServiceProvId, userGroupId) VALUES (?, 1)", id);
         // deleteSamlIdpConfig answers 1 here and keeps the SP itself, since the count stays 1.
         // Afterwards both the group-link and the attribute tables are empty.
         assertEquals(1, saml.deleteSamlIdpConfig(1L));
         assertEquals(1, saml.countSamlServiceProvs(1L));
         assertEquals(0, new SamlSPUserGroupDao(server.getAppContext(), new ReaderOptions()).findAll(con).size());
         assertEquals(0, new SamlRespAttribDao(server.getAppContext(), new ReaderOptions()).findAll(con).size());
         // The SP itself goes only through deleteSamlServiceProv.
         saml.deleteSamlServiceProv(1L, id);
         assertEquals(0, saml.getSamlServiceProvs(1L).size());

         OidcIdpConfigService oidc = components.get(OidcIdpConfigService.class);
         OidcClient client = new OidcClient();
         client.setName("portal");
         oidc.createOidcClient(client, 1L);
         sql("INSERT INTO OidcTokenAttrib (OidcTokenAttribId, orgId, name) VALUES (61, 1, 'email')");
         sql("INSERT INTO OidcAttrClient (oidcClientId, oidcTokenAttribId) VALUES (?, 61)", oidc.getFirstOidcClient(1L).getId());
         // deleteOidcConfigs answers 1 and leaves both the client-link and the token-attribute
         // tables empty.
         assertEquals(1, oidc.deleteOidcConfigs(1L));
         assertEquals(0, new OidcAttrClientDao(server.getAppContext(), new ReaderOptions()).findAll(con).size());
         assertEquals(0, new OidcTokenAttribDao(server.getAppContext(), new ReaderOptions()).findAll(con).size());
      }
   }

   /** The OpenID Connect broker's calls for the organisation on a loopback port, started behind the licence check. */
   private static HttpServer oidcBroker(long orgId, String idpUrl) throws Exception {
      // Loopback only, on a free port.
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      http.createContext("/", exchange -> {
         try {
            HttpRequestWrapper request = new HttpRequestWrapper(exchange);
            // Each request gets a broker handler for the org, with the session looked up from the
            // onboarding cookie. handleOidcRequest is overridden to run handleOidcCall directly.
            new OidcIdentityBrokerHandler(new ServerContext(), request, new HttpResponseWrapper(exchange), orgId,
                  server.getAppContext().getSessionHandler().getSession(request.getCookie(OnboardingSession.COOKIE), orgId)) {
               @Override
               protected void handleOidcRequest(Connection conn) throws DatabaseException, SamlException, AzureGroupCheckException, ParseException, IOException {
                  handleOidcCall(conn);
               }
            }.handle();
         } catch (JsonParseException e) {
            throw new IOException(e);
         }
      });
      http.start();
      // The org's base URL points at this server, so the broker's redirect_uri and final redirects
      // come back here; the server has to be started first for its port to be known.
      sql("INSERT INTO OrgConfig (OrgId, BaseUrl) VALUES (?, ?)", orgId, "http://127.0.0.1:" + http.getAddress().getPort());
      // Provider 'corp' with client 'broker' and secret 'secret' matching the stub's client, and
      // required group 'staff'.
      sql("INSERT INTO OidcIdentityProv (orgId, name, issuer, clientId, clientSecret, requiredGroup) VALUES (?, 'corp', ?, 'broker', 'secret', 'staff')",
            orgId, idpUrl);
      return http;
   }

   /** A GET of the URL with the cookie (or null) and the HTTP Basic user (or null); redirects are not followed. */
   private static HttpResponse<String> get(String url, String cookie, String user) throws Exception {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
      if (cookie != null) {
         request.header("Cookie", cookie);
      }
      if (user != null) {
         request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
      }
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   /** Signs the IdP user in through the broker's authorization call; the broker's answer to the login call. */
   private static HttpResponse<String> oidcLogin(HttpServer broker, String user) throws Exception {
      // The first Location is the IdP's authorize URL. The stub, given the user's credentials,
      // redirects back to the broker's login with a code, and that last GET is the broker's
      // answer. orElseThrow fails the test if any step gives no redirect.
      String authorize = get("http://127.0.0.1:" + broker.getAddress().getPort() + "/OpenIDIdentityBrokerAuthorization/corp", null, null)
            .headers().firstValue("Location").orElseThrow();
      return get(get(authorize, null, user).headers().firstValue("Location").orElseThrow(), null, null);
   }

   private static String cookie(HttpResponse<String> answer, String name) {
      // Picks the cookie by name among all Set-Cookie values and keeps "name=value".
      return answer.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith(name + "=")).findFirst().orElseThrow().split(";")[0];
   }

   @Test
   void oidcLoginChecksTheGroupAndLogoutFindsTheSession() throws Exception {
      // The stub's client is broker:secret; alice is in group staff, bob only in guests.
      OidcIdpStub idp = new OidcIdpStub(0, "broker:secret", "alice:secret:staff", "bob:secret:guests");
      HttpServer broker = oidcBroker(5L, idp.getUrl());
      String base = "http://127.0.0.1:" + broker.getAddress().getPort();
      try {
         // alice exists in org 5 with a profile, so her login can complete; bob needs no row
         // because his group already fails.
         sql("INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName) VALUES (550, 55, 5, 'alice')");
         sql("INSERT INTO IdProfile (secSignIdId, userIdId) VALUES (550, 55)");
         // A session made with first argument 7 and sent as the onboarding cookie does not stop
         // the authorize call from redirecting to the IdP.
         String other = server.getAppContext().getSessionHandler().create(7, "x", 5L).getSessionId();
         HttpResponse<String> authorize = get(base + "/OpenIDIdentityBrokerAuthorization/corp", "secsign-server-login-onboarding=" + other, null);
         assertEquals(303, authorize.statusCode(), authorize.body());
         // redirect_uri has to be the last query parameter.
         assertTrue(authorize.headers().firstValue("Location").orElseThrow().matches(idp.getUrl() + "/authorize\\?[^ ]*redirect_uri=[^&]+"));
         HttpResponse<String> login = oidcLogin(broker, "alice:secret");
         assertEquals(303, login.statusCode(), login.body());
         // After alice's login the broker redirects to its base URL and sets a server session.
         assertEquals(base, login.headers().firstValue("Location").orElseThrow());
         String session = cookie(login, "secsign-server-session-id");
         // The first logout with the session goes to the IdP's logout URL; the second finds no
         // session and goes back to base.
         HttpResponse<String> logout = get(base + "/OpenIDIdentityBrokerLogout/corp", session, null);
         assertEquals(idp.getUrl() + "/logout/", logout.headers().firstValue("Location").orElseThrow());
         assertEquals(base, get(base + "/OpenIDIdentityBrokerLogout/corp", session, null).headers().firstValue("Location").orElseThrow());
         HttpResponse<String> refused = oidcLogin(broker, "bob:secret");
         assertEquals(400, refused.statusCode());
         // bob, outside staff, gets 400 with the group message.
         assertTrue(refused.body().contains("may sign in with the identity provider.</p>"), refused.body());
         // An unknown provider name gets the unknown-provider page.
         assertTrue(get(base + "/OpenIDIdentityBrokerAuthorization/nope", null, null).body().contains("The identity provider is unknown.</p>"));
      } finally {
         broker.stop(0);
         idp.stop();
      }
   }

   @Test
   void oidcOnboardingWaitsForTheAppToConfirmTheSecSignId() throws Exception {
      // carl signs in at the IdP but has no SecSignID in org 6; dora has one, and carl enrolls
      // with her id.
      OidcIdpStub idp = new OidcIdpStub(0, "broker:secret", "carl:secret:staff");
      HttpServer broker = oidcBroker(6L, idp.getUrl());
      HttpServer licensed = behindLicence();
      String base = "http://127.0.0.1:" + broker.getAddress().getPort();
      try {
         sql("INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName) VALUES (660, 66, 6, 'dora')");
         // With no matching user the broker answers a 200 onboarding page and a secsign-sessionid
         // cookie.
         HttpResponse<String> page = oidcLogin(broker, "carl:secret");
         assertEquals(200, page.statusCode(), page.body());
         String onboarding = cookie(page, "secsign-sessionid");
         String enroll = base + "/OpenIDIdentityBrokerEnrollment/corp?secsignid=";
         HttpResponse<String> unknown = get(enroll + "nobody", onboarding, null);
         // For an unknown id the page greets carl, names the id and shows in bold an 8-character
         // code of digits 1-9 and lower-case letters.
         assertTrue(unknown.body().matches("(?s).*Welcome carl.*The SecSign ID nobody is unknown\\..*<b>[1-9a-z]{8}</b>.*"), unknown.body());
         HttpResponse<String> enrollment = get(enroll + "dora", onboarding, null);
         assertEquals(200, enrollment.statusCode(), enrollment.body());
         // The enrollment answer sets a new secsign-sessionid cookie for dora's pending
         // authentication.
         String auth = cookie(enrollment, "secsign-sessionid");
         String done = base + "/OpenIDIdentityBrokerAuthorizeDone/corp";
         // Not yet confirmed, so AuthorizeDone answers 400.
         assertEquals(400, get(done, auth, null).statusCode());
         // the SAML IdP answers no pending session, but the confirmed one
         sql("INSERT INTO SamlServiceProv (SamlServiceProvId, orgId, name, issuer, acsUrl) VALUES (64, 6, 'sp6', 'https://sp6.example', 'https://sp6.example/acs')");
         String samlBase = "http://127.0.0.1:" + licensed.getAddress().getPort();
         // A waiting SAML request for SP 64 of org 6; header gives "name=value", and "; " joins
         // the next cookie.
         String waiting = header(send(ssoUrl(samlBase, 6, "https://sp6.example"), null), "Set-Cookie") + "; ";
         // The enrollment session's id under the server session cookie name; before confirmation
         // SamlSso refuses it with 400.
         String pending = auth.replace("secsign-sessionid", "secsign-server-session-id");
         assertEquals(400, send(samlBase + "/SamlSso?org=6", null, "Cookie", waiting + pending).statusCode());
         // Moving dora's pending session from state 1 to 3 lets AuthorizeDone sign in: 303 to
         // base, with a server session cookie carrying the same id. SamlSso then answers the form
         // for the SP's ACS.
         sql("UPDATE SessionParams SET State = 3 WHERE UserName = 'dora' AND State = 1");
         HttpResponse<String> signedIn = get(done, auth, null);
         assertEquals(303, signedIn.statusCode(), signedIn.body());
         assertEquals(base, signedIn.headers().firstValue("Location").orElseThrow());
         assertEquals(pending, cookie(signedIn, "secsign-server-session-id"));
         assertTrue(send(samlBase + "/SamlSso?org=6", null, "Cookie", waiting + pending).body().contains("action=\"https://sp6.example/acs\""));

         // A new enrollment for dora; after state 4, AuthorizeDone refuses it with 400.
         String denied = cookie(get(enroll + "dora", onboarding, null), "secsign-sessionid");
         sql("UPDATE SessionParams SET State = 4 WHERE UserName = 'dora' AND State = 1");
         assertEquals(400, get(done, denied, null).statusCode());
         // OnboardingDone with the first onboarding cookie redirects to base.
         HttpResponse<String> onboarded = get(base + "/OpenIDIdentityBrokerOnboardingDone/corp", onboarding, null);
         assertEquals(base, onboarded.headers().firstValue("Location").orElseThrow());
         // a second Enrollment while one is pending is refused, and its session signs nobody in
         String again = cookie(oidcLogin(broker, "carl:secret"), "secsign-sessionid");
         // The first enrollment of a new login succeeds; a second with the same cookie while one
         // is pending gets 400.
         assertEquals(200, get(enroll + "dora", again, null).statusCode());
         HttpResponse<String> second = get(enroll + "dora", again, null);
         assertEquals(400, second.statusCode());
         assertEquals(400, get(done, cookie(second, "secsign-sessionid"), null).statusCode());
      } finally {
         licensed.stop(0);
         broker.stop(0);
         idp.stop();
      }
   }

   @Test
   void mobilePhoneChangeUpdatesTheProfileAndMailsTheUser() throws Exception {
      // One UserId 77 with two SecSignIDs: carol (German, with a profile and e-mail) and dave (no
      // language, no profile).
      sql("INSERT INTO UserId (UserIdId, OrgId) VALUES (77, 1)");
      sql("INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, language) VALUES (770, 77, 1, 'carol', 'de'),"
            + " (771, 77, 1, 'dave', NULL)");
      sql("INSERT INTO IdProfile (secSignIdId, userIdId, emailAddress) VALUES (770, 77, 'carol@example.com')");
      // A stored subject for pattern type 59 in language 2 with the %SECSIGNID% placeholder;
      // carol's mail must use it with her name filled in.
      sql("UPDATE EMailPattern SET subject = 'Neue Nummer von %SECSIGNID%' WHERE orgId = 1 AND patternTypeId = 59 AND languageId = 2");
      AppContext context = server.getAppContext();
      try (Connection con = context.openConnection()) {
         SecSignIdDao ids = new SecSignIdDao(context, new ReaderOptions());
         AuthSessionAction action = new MobilePhoneChangeAction("+49 170 1234567");
         SecSignID carol = ids.findByName("carol", 1L, true, con);
         // Sets the number and its verified flag in carol's profile and mails her in German.
         action.updateMobilePhoneNumber(carol, context, new UserIdDao(context, null), con);
         var row = con.createStatement().executeQuery("SELECT mobilPhoneNr, mobilPhoneNrVerifd FROM IdProfile WHERE secSignIdId = 770");
         assertTrue(row.next());
         assertEquals("+49 170 1234567", row.getString(1));
         assertTrue(row.getBoolean(2));
         SmtpSinkStub.Message mail = smtp.getMessages().get(0);
         assertEquals(List.of("carol@example.com"), mail.recipients());
         // The body after the blank line that ends the headers is Base64 with MIME line breaks,
         // hence getMimeDecoder.
         String body = new String(Base64.getMimeDecoder().decode(mail.data().substring(mail.data().indexOf("\r\n\r\n") + 4)),
               StandardCharsets.UTF_8);
         assertTrue(body.contains("Mobilfunknummer Ihrer SecSign ID carol wurde in +49 170 1234567 ge"), body);
         // The subject is sent as a UTF-8 Base64 encoded word.
         assertTrue(mail.data().contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(
               "Neue Nummer von carol".getBytes(StandardCharsets.UTF_8)) + "?="), mail.data());
         SecSignID dave = ids.findByName("dave", 1L, true, con);
         // dave has no IdProfile row, so the change fails with error code 10.
         assertEquals(10, assertThrows(SecSignIdNotFoundException.class,
               () -> action.updateMobilePhoneNumber(dave, context, new UserIdDao(context, null), con)).getErrorCode());
         sql("DELETE FROM EMailPattern WHERE patternTypeId = 59"); // none stored: the pattern file
         // The second mail, index 1, must carry the subject with its umlaut, encoded the same way.
         action.updateMobilePhoneNumber(carol, context, new UserIdDao(context, null), con);
         assertTrue(smtp.getMessages().get(1).data().contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(
               "Ihre Mobilfunknummer wurde geändert".getBytes(StandardCharsets.UTF_8)) + "?="));
      }
   }

   @Test
   void themeIsStoredPreviewedInTheSessionAndReset() throws Exception {
      String page = "/rest/custom/v1/Color";
      // Stores colors, a button style and the service name in English and German; the English name
      // becomes org 1's login text.
      assertEquals(200, call("POST", page, "{\"colors\":{\"primary\":\"#112233\"},\"styles\":{\"button\":{\"name\":\"button\","
            + "\"radius\":\"4px\"}},\"texts\":{\"en\":{\"serviceName\":{\"lang\":\"en\",\"value\":\"Acme Login\"}},"
            + "\"de\":{\"serviceName\":{\"lang\":\"de\",\"value\":\"Acme Anmeldung\",\"link\":\"https://acme.example\"}}}}").statusCode());
      assertEquals("Acme Login", LoginTextSetter.getLoginText(1L));
      // With insession true the colors are kept only for the session. The GET shows the new colors
      // while the stored styles and texts remain.
      assertEquals(200, call("POST", page, "{\"insession\":true,\"colors\":{\"primary\":\"#ffffff\",\"accent\":\"#000000\"}}").statusCode());
      String theme = call("GET", page, null).body();
      assertTrue(theme.contains("\"colors\":{\"primary\":\"#ffffff\",\"accent\":\"#000000\"}"), theme);
      assertTrue(theme.contains("\"button\":{\"name\":\"button\",\"radius\":\"4px\"}"), theme);
      assertTrue(theme.contains("\"de\":{\"serviceName\":{\"lang\":\"de\",\"value\":\"Acme Anmeldung\",\"link\":\"https://acme.example\""), theme);
      // DELETE of the Color part empties the colors; DELETE without a part is 400.
      assertEquals(200, call("DELETE", page + "/Color", null).statusCode());
      assertTrue(call("GET", page, null).body().contains("\"colors\":{}"));
      assertEquals(400, call("DELETE", page, null).statusCode());
      // HTML tags in a text value are refused.
      assertEquals(400, call("POST", page, "{\"texts\":{\"en\":{\"title\":{\"lang\":\"en\",\"value\":\"<b>x</b>\"}}}}").statusCode());
      sql("INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) VALUES (98, 1, 'eve', ?)", SessionContext.hashPassword("pw"));
      // eve, a user with no group, gets 403.
      assertEquals(403, call("GET", page, null, "eve:pw").statusCode());

      String texts = "/rest/custom/v1/Text";
      // Removes the German texts; the English one comes back with null link and position and its
      // textname.
      assertEquals(200, call("DELETE", texts + "/text/de", null).statusCode());
      assertEquals("{\"en\":{\"serviceName\":{\"lang\":\"en\",\"value\":\"Acme Login\",\"link\":null,\"position\":null,"
            + "\"textname\":\"serviceName\"}}}", call("GET", texts, null).body());
      // DELETE without a part removes all texts, while "/de" without the "text" segment is 400.
      assertEquals(200, call("DELETE", texts, null).statusCode());
      assertEquals("{}", call("GET", texts, null).body());
      assertEquals(400, call("DELETE", texts + "/de", null).statusCode());
   }

   @Test
   void hppOnboardingStartsAnAppSessionAndReportsItsStatus() throws Exception {
      String page = "/rest/hpp/v1/Onboarding";
      String start = call("POST", page + "/Start", "email=J%C3%B6hn.Doe%2B%C3%9F@Example.com&userId=ext-1&callbackUrl=https://p.example/cb").body();
      assertTrue(start.matches("\\{\"safeAppCode\":\"[2-9A-Z]{12}\",\"qrCode\":\"data:image/png;base64,iVBOR[^\"]+\",\"userId\":\"ext-1\"}"), start);
      // the QR code: black on white, 4 pixels a module after a quiet zone of 4 modules, read back
      java.awt.image.BufferedImage qr = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
            Base64.getDecoder().decode(start.replaceAll(".*base64,([^\"]+)\".*", "$1"))));
      assertEquals(0xFFFFFFFF, qr.getRGB(15, 15));
      // A quiet zone of 4 modules at 4 pixels each is 16 pixels, so (15,15) is the last white
      // pixel and (16,16) the first module, the dark corner of a finder pattern.
      assertEquals(0xFF000000, qr.getRGB(16, 16));
      int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
      // ZXing reads the code back from the ARGB pixels.
      String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
            new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
      assertTrue(text.endsWith("/onboarding?user=Jhn.Doess%40Example.com&code=" + start.substring(16, 28)), text);
      // The type-12 session for that user keeps the callback URL.
      var sessions = server.getAppContext().getSessionHandler().findSessionsForUser("Jhn.Doess@Example.com", 12, 1L, TempPasswordSession.class);
      assertEquals("https://p.example/cb", sessions.get(0).getCallbackUrl());
      // Before any app connects, the status is pending with an empty deviceId.
      assertEquals("{\"status\":\"pending\",\"userId\":\"ext-1\",\"deviceId\":\"\"}", call("GET", page + "/Status?userId=ext-1", null).body());
      call("POST", page + "/Start", "email=Jhn.Doess@Example.com&userId=ext-1&callbackUrl=https://p.example/cb");
      // Starting again for the same user and userId leaves one type-12 session in org 1, not two.
      assertEquals(1, server.getAppContext().getSessionHandler().findSessions(12, 1L).size());

      // grace carries external id ext-9 and device dev-1.
      sql("INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, extGuid) VALUES (790, 79, 1, 'grace', 'ext-9')");
      sql("INSERT INTO MobileDevice (secSignIdId, deviceIndex, deviceId) VALUES (790, 1, 'dev-1')");
      String device = Base64Codec.normalize(Base64.getEncoder().encodeToString("dev-1".getBytes()));
      // With her device id the status is success and echoes that id.
      assertEquals("{\"status\":\"success\",\"userId\":\"ext-9\",\"deviceId\":\"" + device + "\"}",
            call("GET", page + "/Status?userId=ext-9&deviceId=" + device, null).body());
      // Another device id, or an unknown userId, gives 404.
      assertEquals(404, call("GET", page + "/Status?userId=ext-9&deviceId=ZGV2LTI", null).statusCode());
      assertEquals(404, call("GET", page + "/Status?userId=ext-2", null).statusCode());
      // 409 when the userId already belongs to a user or the e-mail is an existing user name; 400
      // without callbackUrl and for a GET.
      assertEquals(409, call("POST", page + "/Start", "email=new@example.com&userId=ext-9&callbackUrl=x").statusCode());
      assertEquals(409, call("POST", page + "/Start", "email=grace&userId=ext-5&callbackUrl=x").statusCode());
      assertEquals(400, call("POST", page + "/Start", "email=a@b.c&userId=ext-5").statusCode());
      assertEquals(400, call("GET", page + "/Start", null).statusCode());
      sql("INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) VALUES (97, 1, 'frank', ?)", SessionContext.hashPassword("pw"));
      // frank, a user with no group, gets 401 here rather than 403.
      assertEquals(401, call("GET", page + "/Status?userId=ext-9", null, "frank:pw").statusCode());
   }

   @Test
   void adminPagesFillTheAdminTemplate() throws Exception {
      // A theme link for org 2 whose text (9001) and URL (9002) come from ThemeTextValue.
      sql("INSERT INTO OrgThemeText (orgId, name, textId, linkId, position) VALUES (2, 'linkImprint', 9001, 9002, 1)");
      sql("INSERT INTO ThemeTextValue (textId, lang, textValue) VALUES (9001, 'en', 'Imprint'), (9002, 'en', 'https://example.com/i')");
      // An empty anonymous handler for org 2 with no request, response or session.
      BaseBrokerRequestHandler handler = new BaseBrokerRequestHandler(new ServerContext(), null, null, 2L, null) { };
      try (Connection con = server.getAppContext().openConnection()) {
         String html = new AdminTemplatePage(handler, new IllegalStateException("Session <expired>"), con).render().toString();
         // Without a session the CSRF token is empty.
         assertTrue(html.contains("<meta name=\"csrf-token\" content=\"\">\n<meta name=\"viewport\""), html);
         assertTrue(html.contains("<main><h1>Dashboard</h1>") && html.contains("<footer>Administration</footer>"), html);
         String links = "for (const link of [{\"name\":\"linkImprint\",\"text\":\"Imprint\",\"url\":\"https://example.com/i\"}])";
         assertTrue(html.contains(links), html);
         // The exception message is HTML-escaped and no '%' placeholder is left unfilled.
         assertTrue(html.contains("Session &lt;expired&gt;") && !html.contains("%"), html);
         // After createSession for ivy the session page names her; all three pages carry the same
         // theme links.
         handler.createSession(null, "ivy", 12, false);
         String session = new AdminSessionPage(handler, con).render().toString();
         assertTrue(session.contains("Signed in as ivy since") && session.contains(links), session);
         String connect = new AdminConnectionPage(handler, con).render().toString();
         assertTrue(connect.contains("<h1>Sign in</h1>") && connect.contains(links), connect);
      }
   }

   @Test
   void eidIsRefusedWithoutItsLicence() throws Exception {
      // Without the eID licence a status request answers 503, still with the CSP and CORS headers.
      HttpResponse<String> answer = call("GET", "/rest/v2/Eid?eidSessionId=x&Status", null);
      assertEquals(503, answer.statusCode());
      assertEquals("connect-src http://127.0.0.1:24727", answer.headers().firstValue("Content-Security-Policy").orElse(""));
      assertEquals("*", answer.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
      assertEquals(405, call("POST", "/rest/v2/Eid", "").statusCode());
      sql("INSERT INTO EidConfig (orgId, configType, tcTokenBaseUrl) VALUES (1, 1, 'http://127.0.0.1/eid')");
      BaseBrokerRequestHandler broker = new BaseBrokerRequestHandler(new ServerContext(), null, null, 1L, null) { };
      try (Connection con = server.getAppContext().openConnection()) {
         // Creating an eID session fails with 503 even with a config present, and no type-21
         // session is left behind.
         assertEquals(503, assertThrows(ConflictException.class, () -> EidResource.createEidSession(broker, "ann",
               new EidRequestAttributes(), "/done", null, con)).getErrorCode());
      }
      assertTrue(server.getAppContext().getSessionHandler().findSessions(21, 1L).isEmpty());
   }

   @Test
   void eidPagesGetTheirDataAndTheSessionsRedirect() throws Exception {
      sql("INSERT INTO EidConfig (orgId, configType, tcTokenBaseUrl) VALUES (1, 1, 'http://127.0.0.1/eid')");
      BaseBrokerRequestHandler broker = new BaseBrokerRequestHandler(new ServerContext(), null, null, 1L, null) { };
      java.util.Map<String, String> params = new java.util.HashMap<>();
      // Parameters come from the map and the session info is fixed as desktop, so serve runs
      // without an HTTP request.
      EidResource page = new EidResource() {
         @Override protected boolean hasParameter(String name) { return params.containsKey(name); }
         @Override protected String findParameter(String name) { return params.get(name); }
         @Override protected SessionInfo getSessionInfo() { return new SessionInfo("desktop"); }
      };
      page.init(null, List.of(), new SessionContext("admin", 1L, 1L, java.util.Set.of()));
      try (Connection con = server.getAppContext().openConnection()) {
         // behind the licence checks: the session keeps its redirect path, the pages' data is JSON
         EidServerSession session = EidResource.startSession(broker, "ann", new EidRequestAttributes(), "/done", null,
               new EidConfigService(server.getAppContext(), null).loadConfig(1L, con), 1L);
         params.put("eidSessionId", session.getEidSessionId());
         // serve loads the session by eidSessionId and keeps its redirect path.
         page.serve(server.getAppContext(), con);
         assertTrue(page.redirectUrl.endsWith("/done"), page.redirectUrl);
         String html = page.render().toString();
         assertTrue(html.contains("var data = {\"activeeidconfigtype\":1,") && html.contains("\"qrcode\":\""), html);
         // A present SwitchBackToDesktop, even with an empty value, gives result "ok".
         params.put("SwitchBackToDesktop", "");
         page.serve(server.getAppContext(), con);
         assertTrue(page.render().toString().contains("\"resultmajor\":\"ok\""));
         // Removes the session so later eID session lookups find nothing from this test.
         server.getAppContext().getSessionHandler().remove(session);
         // the TC token URL comes from the config of the session's organisation
         sql("INSERT INTO EidConfig (orgId, configType, tcTokenBaseUrl) VALUES (2, 1, 'http://127.0.0.1/eid2')");
         // A session of org 2 with config type 1; its URL is org 2's base plus /tcToken?sessionId=
         // and the session's id.
         EidServerSession other = new EidServerSession("bob", 2L);
         other.setConfigType(1L);
         assertEquals("http://127.0.0.1/eid2/tcToken?sessionId=" + other.getEidSessionId(), EidResource.getTcTokenUrl(other, 1L, con));
      }
   }

   @Test
   void samlBrokerServesItsMetadataAndBrokerCallsAreRefusedWithoutLicence() throws Exception {
      sql("INSERT INTO SamlIdentityProv (orgId, name, issuer, serviceUrl) VALUES (1, 'Corp', 'https://sp.example/corp', 'http://127.0.0.1:1/sso')");
      HttpResponse<String> metadata = call("GET", "/SamlServiceProviderMeta/Corp", null);
      assertEquals(200, metadata.statusCode());
      // entityID is the provider's issuer, the ACS Location is the broker login URL for org 1 and
      // Corp, and the organisation name is Default.
      XmlElement descriptor = XmlParser.parse(metadata.body(), null, null, false);
      assertEquals("https://sp.example/corp", descriptor.getAttribute("entityID").getValue(false));
      assertEquals(IdentityProviderLookup.buildExpectedIssuer(1L, "Corp"), descriptor.getChild("SPSSODescriptor")
            .getChild("AssertionConsumerService").getAttribute("Location").getValue(false));
      assertTrue(IdentityProviderLookup.buildExpectedIssuer(1L, "Corp").endsWith("/SamlIdentityBrokerLogin/Corp"));
      assertEquals("Default", descriptor.getChild("Organization").getChild("OrganizationName").getText());
      // An unknown provider name gives 400.
      assertEquals(400, call("GET", "/SamlServiceProviderMeta/Other", null).statusCode());
      // On the main server each broker path answers 204 with no Location, which is how it refuses
      // without the licence.
      for (String path : new String[] { "/SamlIdentityBrokerAuthorization/Corp", "/SamlIdentityBrokerLogin/Corp?SAMLResponse=x",
            "/SamlIdentityBrokerLogout/Corp", "/SSO?org=1&SAMLRequest=x", "/SAMLCancel", "/SAML_MetaData/1", "/SamlSso",
            "/SamlSlo", "/OpenIDIdentityBrokerAuthorization/Corp", "/OpenIDIdentityBrokerLogin/Corp?code=c&state=s",
            "/OpenIDIdentityBrokerLogout/Corp", "/OpenIDIdentityBrokerEnrollment/Corp?secsignid=x" }) {
         HttpResponse<String> refused = call("GET", path, null);
         assertEquals(204, refused.statusCode(), path);
         assertTrue(refused.headers().firstValue("Location").isEmpty(), path);
      }
   }
}
