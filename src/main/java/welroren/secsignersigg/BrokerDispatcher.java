package welroren.secsignersigg;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Runs the identity broker calls: a path /&lt;Call&gt;/&lt;identity provider&gt; (e.g.
 * /SamlIdentityBrokerLogin/Corporate) selects its handler by the call's name; the organisation is
 * the request's org parameter (else the default one), the current session the one its cookie
 * names. A handler that does not answer (e.g. when its licence option is off) leaves the call
 * without content (204).
 */
final class BrokerDispatcher {

   interface Factory {
      BaseBrokerRequestHandler create(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response,
            Long orgId, OnboardingSession session);
   }

   static final Map<String, Factory> CALLS = Map.ofEntries(
         Map.entry("SamlIdentityBrokerAuthorization", IdentityBrokerHandler::new),
         Map.entry("SamlIdentityBrokerLogin", IdentityBrokerHandler::new),
         Map.entry("SamlIdentityBrokerLogout", IdentityBrokerHandler::new),
         Map.entry("SamlServiceProviderMeta", IdentityBrokerHandler::new),
         Map.entry("SSO", SamlRequestHandler::new),
         Map.entry("SAMLCancel", SamlRequestHandler::new),
         Map.entry("SAML_MetaData", SamlRequestHandler::new),
         Map.entry("SamlSso", SamlSsoHandler::new),
         Map.entry("SamlSlo", SamlSloHandler::new),
         Map.entry("OpenIDIdentityBrokerAuthorization", OidcIdentityBrokerHandler::new),
         Map.entry("OpenIDIdentityBrokerLogin", OidcIdentityBrokerHandler::new),
         Map.entry("OpenIDIdentityBrokerLogout", OidcIdentityBrokerHandler::new),
         Map.entry("OpenIDIdentityBrokerOnboardingDone", OidcIdentityBrokerHandler::new),
         Map.entry("OpenIDIdentityBrokerEnrollment", OidcIdentityBrokerHandler::new),
         Map.entry("OpenIDIdentityBrokerAuthorizeDone", OidcIdentityBrokerHandler::new));

   private BrokerDispatcher() {
   }

   static boolean handles(String call) {
      return CALLS.containsKey(call);
   }

   static void run(String call, HttpExchange exchange) throws IOException, JsonParseException {
      run(CALLS.get(call), exchange);
   }

   /** Runs the call with a handler that the factory makes. */
   static void run(Factory factory, HttpExchange exchange) throws IOException, JsonParseException {
      HttpRequestWrapper request = new HttpRequestWrapper(exchange);
      HttpResponseWrapper response = new HttpResponseWrapper(exchange);
      Long orgId;
      try {
         orgId = request.getParameter("org") != null ? Long.valueOf(request.getParameter("org")) : BaseBrokerRequestHandler.getDefaultOrgId();
      } catch (NumberFormatException e) {
         response.send(400, "text/plain", "Invalid org");
         return;
      }
      OnboardingSession session = AppContext.getInstance().getSessionHandler()
            .getSession(request.getCookie(OnboardingSession.COOKIE), orgId);
      BaseBrokerRequestHandler handler = factory.create(new ServerContext(), request, response, orgId, session);
      handler.handle();
      if (!handler.isAnswered()) {
         response.send(204, "text/plain", "");
      }
   }
}
