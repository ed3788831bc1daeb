/*
 * Starts the whole server once on a free port with a named in-memory H2 database, together with a
 * local Stripe stub, and seeds a few users and org 1's Stripe account. Each test then calls REST
 * resources over HTTP with Basic authentication and checks status codes and the JSON, HTML or ZIP
 * bodies for dashboard settings, devices, Stripe exports, group templates, contingent history, PIN
 * accounts, configuration exchange and the HPP API description. Every test shares the one
 * database, and rows one test inserts are never removed except where a test deletes them itself,
 * so inserted IDs and names are kept apart between tests. The helpers sql and prepare open their
 * own connections and commit, while send, call and get build every request; start must finish
 * before any test and stop restores the temp-directory property afterwards.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stripe.StripeStub;

/** The REST resources of the rest area, called over HTTP on a started server. */
class RestResourceTest {

   /**
    * Shared by every test; created in start and stopped in stop.
    */
   private static Server server;
   private static StripeStub stripe;
   private static final HttpClient CLIENT = HttpClient.newHttpClient();

   /**
    * Holds the JVM's former temp directory so that stop can restore it.
    */
   private static String tmpdir;

   @BeforeAll
   static void start() throws Exception {
      // The export writes its files into the temp directory: keep them apart from other test runs.
      tmpdir = System.getProperty("java.io.tmpdir");
      // The new directory is created inside the former temp directory and must be set before the
      // server starts, so that exports write into it.
      System.setProperty("java.io.tmpdir", java.nio.file.Files.createTempDirectory("rest").toString());
      Properties settings = Server.loadSettings(null);
      // Port 0 lets the server pick a free port, which send later reads through server.getPort().
      settings.setProperty("server.port", "0");
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, even
      // between the separate connections the helpers open and close, so seeded rows survive.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:restresourcetest;DB_CLOSE_DELAY=-1");
      server = Server.start(settings);
      // The stub is given the same secret key that the StripeConfig row for org 1 stores.
      stripe = new StripeStub("sk_test_1");
      // The stub starts on a free port; its URL becomes org 1's API URL, so org 1's exports read
      // invoices from this stub.
      String stripeUrl = stripe.start(0);
      try (Connection con = server.getAppContext().openConnection()) {
         // carol and bob belong to org 1 with the hashed password "pw"; dave belongs to org 2 and
         // his password is stored as the plain text 'x'.
         prepare(con, "INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, Password) VALUES (20, 20, 1, 'carol', ?),"
               + " (21, 21, 2, 'dave', 'x'), (22, 22, 1, 'bob', ?)", SessionContext.hashPassword("pw"), SessionContext.hashPassword("pw")).execute();
         prepare(con, "INSERT INTO StripeConfig (OrgId, ApiUrl, SecretKey) VALUES (1, ?, 'sk_test_1')", stripeUrl).execute();
         con.commit();
      }
   }

   @AfterAll
   static void stop() {
      // Restores the temp directory before the server is stopped.
      System.setProperty("java.io.tmpdir", tmpdir);
      server.stop();
      stripe.stop();
   }

   /**
    * All statements run on one connection and are committed together at the end.
    */
   private static void sql(String... statements) throws Exception {
      try (Connection con = server.getAppContext().openConnection()) {
         for (String statement : statements) {
            con.createStatement().execute(statement);
         }
         con.commit();
      }
   }

   /**
    * Binds the parameters in order to the 1-based placeholders; the caller executes and closes the
    * statement.
    */
   private static PreparedStatement prepare(Connection con, String sql, Object... params) throws Exception {
      PreparedStatement st = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) {
         st.setObject(i + 1, params[i]);
      }
      return st;
   }

   /**
    * user is a "name:password" pair sent as Basic authentication; a null body sends no body, and
    * every request is marked form-encoded whatever its method.
    */
   private static HttpResponse<byte[]> send(String method, String path, String user, String body, String accept) throws Exception {
      // Requests go to the server's loopback port.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/x-www-form-urlencoded").header("Accept", accept)
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
   }

   /**
    * Asks for JSON; tests that want the HTML page use send with "text/html".
    */
   private static HttpResponse<byte[]> call(String method, String path, String user, String body) throws Exception {
      return send(method, path, user, body, "application/json");
   }

   /**
    * Returns the body as UTF-8 text without checking the status, so callers that care about the
    * status use call.
    */
   private static String get(String path, String user) throws Exception {
      return new String(call("GET", path, user, null).body(), StandardCharsets.UTF_8);
   }

   @Test
   void dashboardSettingsAreStoredPerOrg() throws Exception {
      String path = "/rest/custom/v1/DashboardSettings";
      // The posted settings are stored for the caller's org, which the next request reads as org
      // 1.
      assertEquals(200, call("POST", path, "admin:admin", "baseurl=https://portal.example.org&title=Portal").statusCode());
      String settings = get(path + "/1", "admin:admin");
      // The comma after the base URL checks that another field follows it in the JSON object.
      assertTrue(settings.contains("\"baseurl\":\"https://portal.example.org\",") && settings.contains("\"title\":\"Portal\""), settings);
      // An empty base URL is refused with 400, while a malformed one gives 500.
      assertEquals(400, call("POST", path, "admin:admin", "baseurl=").statusCode());
      assertEquals(500, call("POST", path, "admin:admin", "baseurl=no%20url").statusCode());
      // After both refused posts the stored base URL is still the first one.
      assertTrue(get(path, "admin:admin").contains("\"baseurl\":\"https://portal.example.org\""));
      // Org 2 is not the admin's org, so reading its settings is forbidden.
      assertEquals(403, call("GET", path + "/2", "admin:admin", null).statusCode());
      assertEquals(403, call("GET", path, "carol:pw", null).statusCode());
      assertEquals(405, call("DELETE", path, "admin:admin", null).statusCode());
   }

   @Test
   void mobileDevicesOfTheOrgByFilterAndDetails() throws Exception {
      // Devices 1 and 2 belong to carol in org 1 and device 3 to dave in org 2; only device 1 has
      // a language.
      sql("INSERT INTO MobileDevice (MobileDeviceId, SecSignIdId, DeviceModel, DeviceType, PublicKeyType, LanguageId, DateCreated)"
            + " VALUES (1, 20, 'Pixel', 2, 2, 2, '2024-03-01 10:00:00'), (2, 20, 'iPad', 1, 1, NULL, '2024-05-01 10:00:00'),"
            + " (3, 21, 'iPhone', 1, 1, NULL, '2024-04-01 10:00:00')");
      String path = "/rest/v2/Device";
      String all = get(path + "?withcounts=true", "admin:admin");
      // Only org 1's devices are listed, keyed by ID with device 2 first, so dave's iPhone is
      // absent.
      assertTrue(all.startsWith("{\"2\":{") && all.contains("\"1\":{") && !all.contains("iPhone"), all);
      // withcounts appends the paging fields after the devices: two results, a maximum of 50 and
      // no start index.
      assertTrue(all.endsWith("\"overallResultCount\":2,\"resultListMaxLen\":50,\"resultListStartIndex\":null}"), all);
      // A start date of 2024-04-01 drops device 1, created in March, and leaves carol's device 2.
      assertEquals(List.of("2"), keys(get(path + "?dateCreatedBegin=2024-04-01&userName=carol", "admin:admin")));
      // Type 2 with an end date of 2024-04-01 matches only the Pixel, device 1.
      assertEquals(List.of("1"), keys(get(path + "?mobileDeviceTypeId=2&dateCreatedEnd=2024-04-01", "admin:admin")));
      assertEquals(400, call("GET", path + "?dateCreatedBegin=yesterday", "admin:admin", null).statusCode());
      String details = get(path + "/1", "admin:admin");
      // Device 1's stored codes 2, 2 and 2 come back as the key type "EC", the device type
      // "ANDROID" and the language "Deutsch".
      assertTrue(details.contains("\"publickeytype\":\"EC\"") && details.endsWith("\"username\":\"carol\",\"mobiledevicetype\":\"ANDROID\",\"language\":\"Deutsch\"}"), details);
      // Device 3 belongs to another org, and asking for it gives 400.
      assertEquals(400, call("GET", path + "/3", "admin:admin", null).statusCode());
      // The HTML page for device 2 still carries the device's JSON fields.
      assertTrue(new String(send("GET", path + "/2", "admin:admin", null, "text/html").body()).contains("\"devicemodel\":\"iPad\""));
      assertEquals(403, call("GET", path, "carol:pw", null).statusCode());
      assertEquals(405, call("POST", path, "admin:admin", "x=1").statusCode());
   }

   /**
    * Returns the top-level keys of a JSON object; lists of several keys are compared in order.
    */
   private static List<String> keys(String json) throws Exception {
      return new ArrayList<>(JsonParser.parse(json).toMap().keySet());
   }

   @Test
   void stripeExportZipsTheCsvAndThePdfsOfAllPages() throws Exception {
      // 101 paid invoices, the first for 12345 and the rest for 5, each with 4 as its second
      // amount and a creation time one second after the previous one.
      for (int i = 1; i <= 101; i++) {
         stripe.add(new StripeStub.Invoice("in_" + i, "A-" + i, "eur", i == 1 ? 12345 : 5, 4, "paid", 1699963200L + i,
               "cus_1", "Example Ltd", "a@b.c"));
      }
      // An open invoice in the same range must be left out of both the CSV and the PDFs.
      stripe.add(new StripeStub.Invoice("in_open", "B-1", "eur", 42, 40, "open", 1699963200L, "cus_1", "Example Ltd", "a@b.c"));
      HttpResponse<byte[]> zip = call("GET", "/rest/v2/StripeTransaction/getdata?begin=2023-11-14&end=2023-11-15", "admin:admin", null);
      assertEquals("attachment; filename=\"stripe-invoicing-export.zip\"", zip.headers().firstValue("Content-Disposition").orElse(""));
      List<String> names = new ArrayList<>();
      String csv = null;
      try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
         for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            byte[] content = in.readAllBytes();
            names.add(entry.getName());
            // Every entry other than the CSV must be a PDF.
            if (entry.getName().equals("invoices.csv")) {
               csv = new String(content, StandardCharsets.UTF_8);
            } else {
               // ISO-8859-1 maps each byte to one character, so the "%PDF-" header check works on
               // binary content.
               assertTrue(new String(content, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
            }
         }
      }
      // 101 PDFs plus one CSV.
      assertEquals(102, names.size());
      // CRLF line endings; one header line plus 101 invoice rows gives 102 lines.
      assertEquals(102, csv.split("\r\n").length);
      // Amounts are in cents and written with a decimal comma, so 12345 becomes "123,45" and has
      // to be quoted; dates are written day first.
      assertTrue(csv.contains("\r\n14.11.2023,in_1,A-1,eur,\"123,45\",\"0,04\",cus_1,Example Ltd,a@b.c\r\n"), csv);
      assertTrue(csv.contains(",in_2,A-2,eur,\"0,05\",") && !csv.contains("B-1"), csv);
      // Leaving out the end date gives 400.
      assertEquals(400, call("GET", "/rest/v2/StripeTransaction/getdata?begin=2023-11-14", "admin:admin", null).statusCode());
      assertTrue(new String(send("GET", "/rest/v2/StripeTransaction", "admin:admin", null, "text/html").body()).contains("getdata"));
      // carol lacks the export permission.
      assertEquals(403, call("GET", "/rest/v2/StripeTransaction/getdata", "carol:pw", null).statusCode());
   }

   @Test
   void stripeExportsAtOnceKeepTheirOwnArchiveAndQuoteTheirTexts() throws Exception {
      // The customer name contains a comma, so the CSV must quote it.
      stripe.add(new StripeStub.Invoice("in_june", "C-1", "eur", 100, 90, "paid", 1685620800L, "cus_2", "Smith, Jones & Co", "s@j.c"));
      try (Connection con = server.getAppContext().openConnection()) {
         // The June archive's stream is opened but read only after a second export has run.
         ZipInputStream june = new ZipInputStream(export("2023-06-01", "2023-06-02", con));
         // The second export covers a range without invoices; reading the June archive afterwards
         // shows that one export does not disturb another's archive.
         export("2022-06-01", "2022-06-02", con);
         // The CSV is the archive's first entry, as the child-org test also checks.
         june.getNextEntry();
         String csv = new String(june.readAllBytes(), StandardCharsets.UTF_8);
         assertTrue(csv.contains(",cus_2,\"Smith, Jones & Co\",s@j.c"), csv);
      }
   }

   /** Runs one export as the administrator; the answer's stream is read only later. */
   private static java.io.InputStream export(String begin, String end, Connection con) throws Exception {
      // findParameter returns begin for "begin" and end for any other name, which is enough for
      // the two parameters the export reads.
      StripeInvoicingExport page = new StripeInvoicingExport() {
         @Override
         protected String findParameter(String name) {
            return name.equals("begin") ? begin : end;
         }
      };
      // The session stands for the admin in org 1 with only the permission that the export checks.
      page.init(null, List.of("getdata"), new SessionContext("admin", 1L, 1L, java.util.Set.of("welroren.secsignid.rest.v2.StripeTransaction.getTransactions")));
      page.get(server.getAppContext(), con);
      // The download result keeps its stream in a private field, read here by reflection so that
      // it is not consumed yet.
      java.lang.reflect.Field content = FileDownloadResult.class.getDeclaredField("content");
      content.setAccessible(true);
      return (java.io.InputStream) content.get(page.result.get("download"));
   }

   @Test
   void stripeExportOfAChildOrgUsesItsTenantsSettings() throws Exception {
      // Org 4 has TenantId 1 and no Stripe account of its own; its group Accounts grants the
      // export permission to user 23.
      sql("INSERT INTO Org (OrgId, Name, TenantId) VALUES (4, 'Child', 1)", "INSERT INTO UserGroup (OrgId, Name) VALUES (4, 'Accounts')",
            "INSERT INTO UserGroupMember (UserGroupId, UserIdId) SELECT UserGroupId, 23 FROM UserGroup WHERE Name = 'Accounts'",
            "INSERT INTO UserGroupPermission (UserGroupId, Name) SELECT UserGroupId, "
                  + "'welroren.secsignid.rest.v2.StripeTransaction.getTransactions' FROM UserGroup WHERE Name = 'Accounts'");
      try (Connection con = server.getAppContext().openConnection()) {
         prepare(con, "INSERT INTO SecSignID (SecSignIDId, UserIdId, OrgId, UserName, Password) VALUES (23, 23, 4, 'frank', ?)",
               SessionContext.hashPassword("pw")).execute();
         con.commit();
      }
      HttpResponse<byte[]> zip = call("GET", "/rest/v2/StripeTransaction/getdata?begin=2023-11-14&end=2023-11-15", "frank:pw", null);
      // The export succeeds for frank of org 4, so it runs with the Stripe account stored for org
      // 1; the body is shown if it fails.
      assertEquals(200, zip.statusCode(), new String(zip.body(), StandardCharsets.UTF_8));
      assertEquals("invoices.csv", new ZipInputStream(new ByteArrayInputStream(zip.body())).getNextEntry().getName());
   }

   @Test
   void stripeSettingsConfigReadsTheOrgsAccount() throws Exception {
      try (Connection con = server.getAppContext().openConnection()) {
         StripeSettingsConfig config = new StripeSettingsConfig();
         // Org 1's settings hold the stub's URL that start stored.
         assertEquals(stripe.getBaseUrl(), config.loadAll(1L, con).get(0).getApiUrl());
         // Org 2 has no Stripe settings and gets an empty list.
         assertTrue(config.loadAll(2L, con).isEmpty());
         assertNull(config.createDefault(1L));
      }
   }

   @Test
   void groupTemplatesOfTheOrg() throws Exception {
      String path = "/rest/v1/GroupTemplate";
      // The response starts with {"id": followed by the new ID, which the substring between index
      // 6 and the first comma extracts.
      String created = new String(call("POST", path, "admin:admin", "grouptemplatename=Signers&genericusergroupids=1").body());
      String id = created.substring(6, created.indexOf(','));
      // A generic user group ID that does not exist gives 500.
      assertEquals(500, call("POST", path, "admin:admin", "grouptemplatename=Bad&genericusergroupids=77").statusCode());
      assertEquals(200, call("POST", path + "/" + id, "admin:admin", "grouptemplatename=Readers&description=Read").statusCode());
      String details = get(path + "/" + id, "admin:admin");
      // The update sent no group IDs, so the template no longer lists any.
      assertTrue(details.contains("\"name\":\"Readers\",\"description\":\"Read\",\"genericusergroupids\":null"), details);
      // The list is keyed by ID and each entry repeats its ID.
      assertTrue(get(path, "admin:admin").contains("\"" + id + "\":{\"id\":" + id + ","));
      assertEquals(403, call("GET", path, "carol:pw", null).statusCode());
      // Making carol a member of Administrators lets her read a single template but still not list
      // them all.
      sql("INSERT INTO UserGroupMember (UserGroupId, UserIdId) SELECT UserGroupId, 20 FROM UserGroup WHERE Name = 'Administrators'");
      assertEquals(200, call("GET", path + "/" + id, "carol:pw", null).statusCode());
      assertEquals(403, call("GET", path, "carol:pw", null).statusCode());
      // Removes every membership of carol again, so that later tests see her without these rights.
      sql("DELETE FROM UserGroupMember WHERE UserIdId = 20");
      assertEquals(200, call("DELETE", path + "/" + id, "admin:admin", null).statusCode());
      // A second delete of the same ID gives 404, as does reading it; a delete without an ID gives
      // 400.
      assertEquals(404, call("DELETE", path + "/" + id, "admin:admin", null).statusCode());
      assertEquals(404, call("GET", path + "/" + id, "admin:admin", null).statusCode());
      assertEquals(400, call("DELETE", path, "admin:admin", null).statusCode());
   }

   @Test
   void userContingentHistoryForAdminAndAssignedUser() throws Exception {
      // Contingent 5 belongs to org 1 and is assigned to carol; the history rows cover a grant, a
      // Stripe purchase, own use, use by an external signer and a row with no change.
      sql("INSERT INTO UserContingent (UserContingentId, OrgId, Admin) VALUES (5, 1, 1)",
            "INSERT INTO UsrCntngntAssign (UserContingentId, UserIdID) VALUES (5, 20)",
            "INSERT INTO UsrCntngntHistry (UserContingentId, SecSignIdId, SimpleSig, AdvancedSig, Sms, Username, DateCreated)"
                  + " VALUES (5, 1, 10, 1, 5, 'admin', '2024-01-01 10:00:00')",
            "INSERT INTO UsrCntngntHistry (UserContingentId, SecSignIdId, QualifiedSig, StripePayment, Username) VALUES (5, 1, 3, TRUE, 'admin')",
            "INSERT INTO UsrCntngntHistry (UserContingentId, SecSignIdId, SimpleSig, Username) VALUES (5, 20, -2, 'carol')",
            "INSERT INTO UsrCntngntHistry (UserContingentId, SecSignIdId, AdvancedSig, ExtSignerEmail, Username) VALUES (5, 20, -1, 'x@y.z', 'carol')",
            "INSERT INTO UsrCntngntHistry (UserContingentId, SecSignIdId, Username) VALUES (5, 20, 'carol')");
      String path = "/rest/v2/UserContingentHistory";
      String all = get(path, "admin:admin");
      // Positive counts read as received; a count of 1 takes the singular, as in "1 advanced
      // signature".
      assertTrue(all.contains("admin received 10 simple signatures, 1 advanced signature and 5 SMS."), all);
      // A row marked as a Stripe payment reads as bought with Stripe, and the negative count -2
      // reads as using 2.
      assertTrue(all.contains("admin bought 3 qualified signatures with Stripe.") && all.contains("carol used 2 simple signatures."), all);
      assertTrue(all.contains("The external signer x@y.z used 1 advanced signature of the contingent of carol."), all);
      // A row without any count is described as no change.
      assertTrue(all.contains("The contingent of carol did not change."), all);
      assertEquals(all, get(path + "/admin", "admin:admin"));
      String own = get(path, "carol:pw");
      // carol sees only her own rows, with none written by the admin.
      assertTrue(own.contains("carol used") && !own.contains("admin"), own);
      // Asking by contingent ID 5 gives carol the same answer as her plain request.
      assertEquals(own, get(path + "/5", "carol:pw"));
      assertEquals(403, call("GET", path + "/Manage", "carol:pw", null).statusCode());
      // bob has no contingent assigned and is forbidden.
      assertEquals(403, call("GET", path, "bob:pw", null).statusCode());
      assertEquals(405, call("POST", path, "admin:admin", "x=1").statusCode());
   }

   @Test
   void pinAccountsCreateFilterChangeAndDelete() throws Exception {
      String path = "/rest/v1/PINAccount";
      String created = new String(call("POST", path, "admin:admin", "name=terminal1&pin=1234").body());
      // The response names the account but never shows its password.
      assertTrue(created.contains("\"extaccountname\":\"terminal1\"") && !created.contains("password"), created);
      // The new ID sits between the 6-character prefix {"id": and the first comma.
      String id = created.substring(6, created.indexOf(','));
      HttpResponse<byte[]> twice = call("POST", path, "admin:admin", "name=terminal1&pin=1");
      // A second account with the same name is refused with this message, which names the org.
      assertEquals("PIN account cannot be created: The account terminal1 exists in Default", new String(twice.body()));
      // The PLUGIN_ prefix marks a plugin account.
      String plugin = new String(call("POST", path, "admin:admin", "name=PLUGIN_mail&pin=9").body());
      String pluginId = plugin.substring(6, plugin.indexOf(','));
      // Showing plugin accounts lists only the plugin account.
      assertEquals(List.of(pluginId), keys(get(path + "?showpluginaccounts=true", "admin:admin")));
      // The name filter "TERM" matches terminal1, so it ignores case.
      assertEquals(List.of(id), keys(get(path + "?showpluginaccounts=false&name=TERM", "admin:admin")));
      // With counts, the paging fields follow the two accounts.
      assertEquals(List.of(id, pluginId, "overallResultCount", "resultListMaxLen", "resultListStartIndex"),
            keys(get(path + "?withcounts=true", "admin:admin")));

      // The justification holds two encoded spaces; the details show it as "lost card" with one
      // space.
      assertEquals(200, call("POST", path + "/" + id, "admin:admin", "update=status&status=2&justification=lost%20%20card").statusCode());
      assertEquals(List.of(id), keys(get(path + "?status=2", "admin:admin")));
      assertEquals(200, call("POST", path + "/" + id, "admin:admin", "update=groups&groups=1").statusCode());
      // Group 1 is listed by its name, Administrators.
      assertEquals(List.of("Administrators"), keys(get(path + "/" + id + "?groups", "admin:admin")));
      assertEquals(200, call("POST", path + "/" + id, "admin:admin", "update=pin&pin=5678&authorizationToken=t").statusCode());
      try (Connection con = server.getAppContext().openConnection()) {
         // The stored hash must verify against the new PIN 5678.
         java.sql.ResultSet pin = prepare(con, "SELECT Password FROM Pin WHERE PinId = ?", Long.valueOf(id)).executeQuery();
         assertTrue(pin.next() && SessionContext.verifyPassword("5678", pin.getString(1)));
      }
      String details = get(path + "/" + id, "admin:admin");
      assertTrue(details.endsWith("\"status\":{\"statusid\":2,\"status\":\"locked\",\"justification\":\"lost card\"}}"), details);
      // The HTML listing counts one locked account.
      assertTrue(new String(send("GET", path, "admin:admin", null, "text/html").body()).contains("locked: 1"));
      // an account whose status cannot be read is listed without one
      sql("UPDATE UserStatus SET UserStatusTypeId = NULL WHERE UserIdId = (SELECT UserIdId FROM Pin WHERE PinId = " + id + ")");
      assertTrue(new String(send("GET", path, "admin:admin", null, "text/html").body()).contains(">terminal1<"));
      assertEquals(403, call("GET", path, "bob:pw", null).statusCode());

      // Both IDs are deleted at once as a comma-separated list.
      assertEquals(200, call("DELETE", path + "/" + id + "," + pluginId, "admin:admin", null).statusCode());
      assertEquals("{}", get(path, "admin:admin"));
      // The account is already gone, so deleting it again gives 404.
      assertEquals(404, call("DELETE", path + "/" + id, "admin:admin", null).statusCode());
   }

   @Test
   void configExchangeExportsImportsAndMerges() throws Exception {
      String path = "/rest/v1/ConfigExchange";
      String categories = get(path + "?exchangeCategories", "admin:admin");
      assertTrue(categories.contains("\"topics\":{\"1\":\"Organisation\",\"2\":\"User groups\"}"), categories);
      assertTrue(categories.contains("\"DASHBOARD_SETTINGS\":\"The base URL, names,"), categories);
      // erin in org 3 copies the admin's stored password, so she signs in with "admin"; she joins
      // every user group of org 1, and org 3 gets two group templates.
      sql("INSERT INTO Org (OrgId, Name) VALUES (3, 'Third')", "INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password)"
            + " SELECT 30, 3, 'erin', Password FROM SecSignID WHERE UserName = 'admin'",
            "INSERT INTO UserGroupMember (UserGroupId, UserIdId) SELECT UserGroupId, 30 FROM UserGroup WHERE OrgId = 1",
            "INSERT INTO GroupTemplate (OrgId, Name) VALUES (3, 'Exported'), (3, 'Second')");
      // With no parameters the resource reports export as the active mode.
      assertEquals("{\"active\":\"export\"}", get(path, "erin:admin"));
      JsonObjectNode export = JsonParser.parse(call("POST", path, "erin:admin", "Export=on&GROUP_TEMPLATES=on").body());
      assertEquals("success", export.getString("status"));
      // The exported contents are URL-encoded so they can be sent back as one form field.
      String contents = "&contents=" + java.net.URLEncoder.encode(export.getString("contents"), StandardCharsets.UTF_8);
      // Now 'Second' is missing and 'Local' exists only locally.
      sql("DELETE FROM GroupTemplate WHERE OrgId = 3 AND Name = 'Second'", "INSERT INTO GroupTemplate (OrgId, Name) VALUES (3, 'Local')");
      // Merging adds back only the missing 'Second', as the count of 1 shows, and keeps 'Local',
      // leaving three templates.
      String merged = new String(call("POST", path, "erin:admin", "Import=on&merge=on" + contents).body());
      assertTrue(merged.contains("Merged 1 GROUP_TEMPLATES") && merged.contains("\"status\":\"success\""), merged);
      assertEquals(3, keys(get("/rest/v1/GroupTemplate", "erin:admin")).size());
      // A plain import replaces the templates with the two exported ones and so drops 'Local'.
      String imported = new String(call("POST", path, "erin:admin", "Import=on" + contents).body());
      assertTrue(imported.startsWith("{\"GROUP_TEMPLATES\":2,\"status\":\"success\""), imported);
      assertFalse(get("/rest/v1/GroupTemplate", "erin:admin").contains("Local"));
      // Contents that are not a valid export give an error status in the body.
      assertTrue(new String(call("POST", path, "erin:admin", "Import=on&contents=eHg=").body()).contains("\"status\":\"error\""));
      // A request with neither Import nor Export gives 400.
      assertEquals(400, call("POST", path, "erin:admin", "merge=on").statusCode());
      // bob's request ends in 500.
      assertEquals(500, call("GET", path, "bob:pw", null).statusCode());
   }

   @Test
   void hppApiIsDescribedFromItsSchemas() throws Exception {
      // bob may read the description.
      JsonObjectNode api = JsonParser.parse(call("GET", "/rest/hpp/v1/RestApi", "bob:pw", null).body());
      // The server URL ends with the API's base path.
      assertTrue(api.getArray("servers").getObject(0).getString("url").endsWith("/rest/hpp/v1"));
      JsonObjectNode start = api.getObject("paths").getObject("/Onboarding/Start").getObject("post");
      // Each operation carries the permission that guards it under "x-permission".
      assertEquals("welroren.secsignid.rest.hpp.v1.Onboarding.start", start.getString("x-permission"));
      assertEquals(3, start.getArray("parameters").size());
      assertTrue(api.getObject("paths").getObject("/Onboarding/Status").has("get"));
      // The description is read-only, so POST gives 405.
      assertEquals(405, call("POST", "/rest/hpp/v1/RestApi", "bob:pw", null).statusCode());
   }
}
