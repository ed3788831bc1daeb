/*
 * Routes each HTTP exchange by its path. A first segment the broker claims goes to the broker;
 * otherwise a "/rest/..." path is matched against the route table, and a new handler is built from
 * its factory. A page goes through runPage: it authenticates the caller, checks the parameter
 * count, runs the method handler in a transaction and answers with a download, HTML or JSON; other
 * handlers take the exchange directly. Failures become 400 or 500, and the exchange is closed in
 * every case.
 */
package welroren.secsignersigg;

import static java.util.Map.entry;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The one HTTP handler. A path /rest/[&lt;api&gt;/]&lt;version&gt;/&lt;Resource&gt;/&lt;p&gt;...
 * selects its handler from the route table by "[&lt;api&gt;/]&lt;version&gt;/&lt;Resource&gt;"
 * (the version is the first segment "v" and digits); the rest are path parameters. A page runs
 * its lifecycle here (see AbstractPage); any other path answers 404.
 */
public class RequestDispatcher implements HttpHandler {

   /** Route table: "[api/]version/Resource" to the factory of its page or handler. */
   static final Map<String, Supplier<?>> ROUTES = Map.ofEntries(
         entry("v1/ComponentCatalog", ComponentCatalogPage::new),
         entry("v1/Language", LanguageListPage::new),
         entry("v1/LoginType", LoginTypePage::new),
         entry("v1/LoginConfiguration", LoginConfigPage::new),
         entry("login/v1/SAML", SamlLoginPage::new),
         entry("v1/SAMLIdentityProvider", SamlIdentityProviderPage::new),
         entry("custom/v1/Color", ThemeConfigService::new),
         entry("custom/v1/Text", ThemeTextConfigService::new),
         entry("hpp/v1/Onboarding", OnboardingRestHandler::new),
         entry("v2/Eid", EidResource::new),
         entry("v2/DeletedSecSignIdBlockList", DeletedSecSignIdBlockListResource::new),
         entry("custom/v1/DashboardSettings", DashboardSettingsResource::new),
         entry("v2/Device", MobileDeviceResource::new),
         entry("v2/StripeTransaction", StripeInvoicingExport::new),
         entry("signatureportal/v1/SPArchive/Portfolio", ArchPortfolioRestHandler::new),
         entry("signatureportal/v1/SignaturePortalAccess", SignaturePortalAccess::new),
         entry("v1/GroupTemplate", GroupTemplatePage::new),
         entry("v2/UserContingentHistory", UserContingentHistoryPage::new),
         entry("v1/PINAccount", PinAccountResource::new),
         entry("v1/ConfigExchange", ConfigExchangePage::new),
         entry("hpp/v1/RestApi", HppRestApi::new),
         entry("xs2a/v1/XS2ATwoStepAuth", Xs2aTwoStepAuthHandler::new));

   private final Server server;

   public RequestDispatcher(Server server) {
      this.server = server;
   }

   /**
    * Malformed JSON answers 400, and runtime and SQL failures answer a logged 500; IOExceptions go
    * up to the server, and the finally block still closes the exchange.
    */
   @Override
   public void handle(HttpExchange exchange) throws IOException {
      try {
         // The path starts with "/", so parts[0] is empty and parts[1] is the first segment, e.g.
         // "/rest/hpp/v1/Onboarding/x" gives ["", "rest", "hpp", "v1", "Onboarding", "x"].
         String[] parts = exchange.getRequestURI().getPath().split("/");
         // The broker check comes before the route lookup, so a broker segment is never looked up
         // as a route.
         if (parts.length > 1 && BrokerDispatcher.handles(parts[1])) {
            BrokerDispatcher.run(parts[1], exchange);
            return;
         }
         Supplier<?> route = null;
         // Scans from index 2 for the version segment, then steps one further to the resource: for
         // the example, index 2 "hpp" fails, index 3 "v1" matches, and resource becomes 4
         // ("Onboarding"); with no version segment it ends at parts.length + 1.
         int resource = 2;
         while (resource < parts.length && !parts[resource].matches("v[0-9]+")) {
            resource++;
         }
         resource++;
         // Requires that a resource segment exists after the version; a path with no version or no
         // resource leaves route null and answers 404.
         if (parts.length > resource && "rest".equals(parts[1])) {
            // subList(2, resource + 1) joins the optional api, the version and the resource, e.g.
            // "hpp/v1/Onboarding".
            route = ROUTES.get(String.join("/", List.of(parts).subList(2, resource + 1)));
            // a route may name a sub-resource ("signatureportal/v1/SPArchive/Portfolio")
            if (parts.length > resource + 1 && ROUTES.containsKey(String.join("/", List.of(parts).subList(2, resource + 2)))) {
               // For "/rest/signatureportal/v1/SPArchive/Portfolio/7", the longer key matches and
               // resource moves from 4 to 5, so path parameters start after "Portfolio" ("7");
               // resource is changed in place because runPage uses it.
               route = ROUTES.get(String.join("/", List.of(parts).subList(2, ++resource + 1)));
            }
         }
         if (route == null) {
            answer(exchange, 404, "text/plain", "Not found");
            return;
         }
         // Each request gets a fresh instance from the factory, so pages can keep per-request
         // state in fields.
         Object handler = route.get();
         if (handler instanceof AbstractPage) {
            runPage((AbstractPage) handler, resource, exchange);
         } else {
            ((HttpHandler) handler).handle(exchange);
         }
      } catch (JsonParseException e) {
         answer(exchange, 400, "text/plain", "Invalid JSON body");
      } catch (RuntimeException | SQLException e) {
         Logger.error(e, "Request " + exchange.getRequestURI() + " failed");
         answer(exchange, 500, "text/plain", "Internal error");
      } finally {
         // Runs after every branch, including broker requests and early 404 answers.
         exchange.close();
      }
   }

   /**
    * Reads the request, authenticates the caller by HTTP Basic (or, for the two-step resources, a
    * bearer token the server issued), checks the page's access set,
    * calls the handler of the method on a new connection, commits (rolls back on any
    * exception) and answers with HTML or JSON; a ConflictException answers its status.
    */
   private void runPage(AbstractPage page, int resource, HttpExchange exchange)
         throws IOException, SQLException, JsonParseException {
      HttpRequestWrapper request = new HttpRequestWrapper(exchange);
      HttpResponseWrapper response = new HttpResponseWrapper(exchange);
      AppContext appContext = server.getAppContext();
      // The connection lives for the whole request and is closed when the try block ends, after
      // the answer is sent.
      try (Connection connection = appContext.openConnection()) {
         String[] credentials = request.getBasicCredentials();
         // Basic credentials win; a bearer token counts only for RestResourceHandler pages, and
         // String.valueOf turns a missing header into "null", which fails the prefix test instead
         // of throwing.
         SessionContext caller = credentials != null ? SessionContext.authenticate(credentials[0], credentials[1], connection)
               : page instanceof RestResourceHandler && String.valueOf(request.getHeader("Authorization")).startsWith("Bearer ")
                     ? SessionContext.authenticateToken(request.getAuthToken(), connection)
               : null;
         if (caller == null) {
            // The challenge header makes clients ask for Basic credentials, even for bearer
            // resources.
            response.setHeader("WWW-Authenticate", "Basic realm=\"Security\", charset=\"UTF-8\"");
            response.send(401, "text/plain", "Authentication required");
            return;
         }
         // The segments after the resource index are the path parameters, e.g. ["7"] for the
         // Portfolio example.
         List<String> parameters = request.getPathSegments(resource);
         page.init(request, parameters, caller);
         // Headers are added before the count check, so the 404 answer below carries them too.
         page.addHeaders(response);
         // The access set holds allowed parameter counts: with {0, 1}, "/rest/v1/Language" and
         // "/rest/v1/Language/de" pass, but two parameters answer 404.
         if (!page.getAccessIds().contains(parameters.size())) {
            response.send(404, "text/plain", "Not found");
            return;
         }
         try {
            switch (request.getMethod()) {
               case "GET":
                  page.loadData(appContext, connection);
                  break;
               case "POST":
                  page.update(appContext, connection);
                  break;
               case "DELETE":
                  page.delete(appContext, connection);
                  break;
               default:
                  throw page.notSupported();
            }
            // Commits only after the handler returns normally; every caught failure below rolls
            // back first.
            connection.commit();
         } catch (ConflictException e) {
            connection.rollback();
            response.send(e.getErrorCode(), "text/plain", e.getMessage());
            return;
         } catch (SQLException | DatabaseException | RuntimeException e) {
            connection.rollback();
            Logger.error(e, "Request " + exchange.getRequestURI() + " failed");
            response.send(500, "text/plain", "Internal error");
            return;
         }
         // The session handler may be null, which try-with-resources skips when closing.
         try (SessionHandler handler = page.createSessionHandler(connection)) {
            if (handler != null) {
               handler.prepare(response);
            }
            Object download = page.getResult().get("download");
            // HTML is rendered only if the client accepts it and the result holds no "download"
            // entry.
            StringBuilder html = request.acceptsHtml() && download == null ? page.render() : null;
            if (download instanceof SignatureFile) {
               byte[] content = ((SignatureFile) download).getContent();
               // Wraps the in-memory content as a stream with its length, content type and name,
               // so both download kinds are sent the same way.
               download = new FileDownloadResult(new java.io.ByteArrayInputStream(content), content.length,
                     ((SignatureFile) download).getContentType(), ((SignatureFile) download).getName());
            }
            // A download takes precedence over HTML, and HTML over the JSON of the result map.
            if (download instanceof FileDownloadResult) {
               ((FileDownloadResult) download).send(response);
            } else if (html != null) {
               response.send(200, "text/html", html);
            } else {
               response.send(200, "application/json", JsonMapper.toJson(page.getResult()));
            }
         }
      }
   }

   /**
    * Sends a one-off answer outside a page lifecycle, as handle does for 404, 400 and 500.
    */
   static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
      new HttpResponseWrapper(exchange).send(status, contentType, body);
   }
}
