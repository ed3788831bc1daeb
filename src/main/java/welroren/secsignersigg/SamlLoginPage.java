package welroren.secsignersigg;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The login page of SAML logins through this server as identity provider
 * (/rest/login/v1/SAML?org=..., where /SSO sends the browser): unless the browser's signed-in
 * session (cookie secsign-server-session-id) runs, it signs the user of the organisation in as
 * the pages do (HTTP Basic against the users in the database) and opens that session; then it
 * hands on (303) to /SamlSso, which answers the waiting SAML session (cookie
 * secsign-saml-session-id).
 */
public class SamlLoginPage implements HttpHandler {

   @Override
   public void handle(HttpExchange exchange) throws IOException {
      HttpResponseWrapper response = new HttpResponseWrapper(exchange);
      AppContext context = AppContext.getInstance();
      try (Connection connection = context.openConnection()) {
         HttpRequestWrapper request = new HttpRequestWrapper(exchange);
         String org = request.getParameter("org");
         Long orgId = org == null ? BaseBrokerRequestHandler.getDefaultOrgId() : Long.valueOf(org);
         if (context.getSessionHandler().getSession(request.getCookie(OnboardingSession.SERVER_COOKIE), orgId) == null) {
            String[] credentials = request.getBasicCredentials();
            SessionContext caller = credentials == null ? null : SessionContext.authenticate(credentials[0], credentials[1], connection);
            if (caller == null || !orgId.equals(caller.getOrgId())) {
               response.setHeader("WWW-Authenticate", "Basic realm=\"Security\", charset=\"UTF-8\"");
               response.send(401, "text/plain", "Authentication required");
               return;
            }
            OnboardingSession session = context.getSessionHandler().create(9, caller.getUserName(), orgId);
            session.setSecSignId(caller.getLoggedInSecSignId());
            response.addHeader("Set-Cookie", session.getResultItem().toString());
         }
         response.setHeader("Location", "/SamlSso?org=" + orgId);
         response.send(303, "text/plain", "");
      } catch (JsonParseException | NumberFormatException | SQLException | ConflictException e) {
         response.send(400, "text/plain", "Invalid login: " + e.getMessage());
      }
   }
}
