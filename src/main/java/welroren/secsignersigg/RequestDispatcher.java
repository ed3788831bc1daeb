package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The one HTTP handler. A path /rest/&lt;api&gt;/&lt;version&gt;/&lt;Resource&gt;/... selects its
 * handler from the route table by "&lt;api&gt;/&lt;version&gt;/&lt;Resource&gt;"; any other path
 * answers 404.
 */
public class RequestDispatcher implements HttpHandler {

   /** Route table: "api/version/Resource" to the factory of its handler. */
   static final Map<String, Supplier<HttpHandler>> ROUTES = Map.of();

   private final Server server;

   public RequestDispatcher(Server server) {
      this.server = server;
   }

   @Override
   public void handle(HttpExchange exchange) throws IOException {
      try {
         String[] parts = exchange.getRequestURI().getPath().split("/");
         Supplier<HttpHandler> route = null;
         if (parts.length >= 5 && "rest".equals(parts[1])) {
            route = ROUTES.get(parts[2] + "/" + parts[3] + "/" + parts[4]);
         }
         if (route == null) {
            answer(exchange, 404, "text/plain", "Not found");
            return;
         }
         route.get().handle(exchange);
      } catch (RuntimeException e) {
         Logger.error(e, "Request " + exchange.getRequestURI() + " failed");
         answer(exchange, 500, "text/plain", "Internal error");
      } finally {
         exchange.close();
      }
   }

   static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   Server getServer() {
      return server;
   }
}
