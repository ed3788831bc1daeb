/*
 * Starts one server for the whole class on a free port with an in-memory database, and adds a
 * second user in org 1 whose password is hashed the way the server checks it. The call helper
 * builds each request with a form-encoded content type and an optional Basic header, so tests pass
 * only method, path, user and body. The tests pin down section order in the component catalog, the
 * language and login-type JSON, and the status codes for adding and removing block-list entries.
 * They also check the split between 401 for bad or missing credentials and 403 for a valid login
 * without the needed right.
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pages of the web framework, called over HTTP on a started server. */
class WebPageTest {

   /**
    * Set once in start and stopped in stop; every test shares this server and its database, so
    * rows one test adds stay visible to later tests.
    */
   private static Server server;
   private static final HttpClient CLIENT = HttpClient.newHttpClient();

   @BeforeAll
   static void start() throws Exception {
      Properties settings = Server.loadSettings(null);
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:webpagetest;DB_CLOSE_DELAY=-1");
      server = Server.start(settings);
      try (Connection con = server.getAppContext().openConnection()) {
         // The user gets id 99 in org 1 and no permissions from this class, which lets the last
         // test show a valid login without rights.
         try (PreparedStatement st = con.prepareStatement("INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) VALUES (99, 1, 'bob', ?)")) {
            // Hashing with SessionContext.hashPassword stores the value the server compares
            // against, so the plain password works in Basic authentication.
            st.setString(1, SessionContext.hashPassword("pw"));
            st.execute();
         }
         con.commit();
      }
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   /**
    * user is a "name:password" string, sent Base64-encoded in UTF-8; a null user sends no
    * Authorization header, and a null body sends an empty body, as for GET and DELETE.
    */
   private static HttpResponse<String> call(String method, String path, String user, String body) throws Exception {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/x-www-form-urlencoded");
      if (user != null) {
         request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
      }
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   @Test
   void componentCatalogIsTheTemplatesInOrder() throws Exception {
      HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/rest/v1/ComponentCatalog"))
            .header("Accept", "text/html").header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
            .build();
      String html = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
      // Each id must be found after the previous one, starting after the heading, so the loop
      // checks order as well as presence; a missing id gives -1 and fails next > at.
      int at = html.indexOf("<h1>Component catalog</h1>");
      for (String id : new String[] { "spconfig", "formbuildercanvas", "dialog", "busyspinner", "collapsible", "dynamic_rows",
            "inputhelper", "filterui", "inputlookup", "sortablelist", "annotation", "header_search", "draggable",
            "notification", "modal", "content_elements", "tabcontainer", "docviewer", "datetimepicker" }) {
         int next = html.indexOf("<section id=\"" + id + "\">");
         assertTrue(next > at, id);
         at = next;
      }
   }

   @Test
   void languagesAllAndByCodesAndNoChanges() throws Exception {
      String all = call("GET", "/rest/v1/Language", "admin:admin", null).body();
      assertTrue(all.contains("\"en\":{") && all.contains("\"de\":{") && all.contains("\"name\":\"Deutsch\""), all);
      // Filtering by "en-US,de" must give exactly the unfiltered body, so a regional code matches
      // its base language; "en-GB" alone must leave Deutsch out.
      assertEquals(all, call("GET", "/rest/v1/Language/en-US,de", "admin:admin", null).body());
      assertFalse(call("GET", "/rest/v1/Language/en-GB", "admin:admin", null).body().contains("\"de\""));
      // Languages are read-only: POST and DELETE get 405, and a second path segment gets 404.
      assertEquals(405, call("POST", "/rest/v1/Language", "admin:admin", "code=fr").statusCode());
      assertEquals(405, call("DELETE", "/rest/v1/Language/en", "admin:admin", null).statusCode());
      assertEquals(404, call("GET", "/rest/v1/Language/en/de", "admin:admin", null).statusCode());
   }

   @Test
   void loginTypesWithDescriptions() throws Exception {
      String types = call("GET", "/rest/v1/LoginType", "admin:admin", null).body();
      // The map is keyed by the login type id as a string, and each entry holds its description
      // and numeric id.
      assertTrue(types.contains("\"1\":{\"description\":\"Password\",\"logintypeid\":1}"), types);
      assertTrue(types.contains("\"8\":{"), types);
   }

   @Test
   void blockListAddListAndRemove() throws Exception {
      String path = "/rest/v2/DeletedSecSignIdBlockList";
      // Adding a name returns 200, adding the same name again 409, and a body with no username
      // 400.
      assertEquals(200, call("POST", path, "admin:admin", "username=alice&reason=left").statusCode());
      assertEquals(409, call("POST", path, "admin:admin", "username=alice").statusCode());
      assertEquals(400, call("POST", path, "admin:admin", "reason=none").statusCode());
      assertEquals(200, call("POST", path, "admin:admin", "username=carol").statusCode());
      String list = call("GET", path, "admin:admin", null).body();
      assertTrue(list.contains("\"reason\":\"left\""), list);

      // Deleting by name uses the /Username/ path; repeating the delete returns 400 because the
      // entry is already gone.
      assertEquals(200, call("DELETE", path + "/Username/alice", "admin:admin", null).statusCode());
      assertEquals(400, call("DELETE", path + "/Username/alice", "admin:admin", null).statusCode());
      // Entries are listed by hash, and the path form deletes by comma-separated Base64 of the
      // hash; naming the same hash twice still returns 200.
      String hash = DeletedSecSignIdDao.hash("carol");
      String encoded = Base64.getEncoder().encodeToString(hash.getBytes(StandardCharsets.UTF_8));
      assertTrue(call("GET", path, "admin:admin", null).body().contains(hash));
      assertEquals(200, call("DELETE", path + "/" + encoded + "," + encoded, "admin:admin", null).statusCode());
      // After both entries are removed the list is an empty JSON object, and DELETE with no id is
      // refused with 403.
      assertEquals("{}", call("GET", path, "admin:admin", null).body());
      assertEquals(403, call("DELETE", path, "admin:admin", null).statusCode());
   }

   @Test
   void callersWithoutCredentialsOrPermissionAreRefused() throws Exception {
      // With no credentials the answer is 401 with a Basic challenge; a wrong password or an
      // unknown user also gets 401.
      HttpResponse<String> anonymous = call("GET", "/rest/v1/Language", null, null);
      assertEquals(401, anonymous.statusCode());
      assertTrue(anonymous.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
      assertEquals(401, call("GET", "/rest/v1/Language", "admin:wrong", null).statusCode());
      assertEquals(401, call("GET", "/rest/v1/Language", "nobody:admin", null).statusCode());
      // A valid user without rights reads languages (200) but gets 403 rather than 401 on the
      // block list, for both GET and POST.
      assertEquals(200, call("GET", "/rest/v1/Language", "bob:pw", null).statusCode());
      assertEquals(403, call("GET", "/rest/v2/DeletedSecSignIdBlockList", "bob:pw", null).statusCode());
      assertEquals(403, call("POST", "/rest/v2/DeletedSecSignIdBlockList", "bob:pw", "username=x").statusCode());
   }
}
