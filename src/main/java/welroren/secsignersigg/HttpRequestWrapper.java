package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * One HTTP request: its method, path, headers and cookies, and its parameters from the query, a
 * form body or a JSON body (a later source overrides an earlier one).
 */
public class HttpRequestWrapper {

   private final HttpExchange exchange;
   private final Map<String, Object> parameters = new LinkedHashMap<>();
   private JsonObjectNode jsonBody;

   public HttpRequestWrapper(HttpExchange exchange) throws IOException, JsonParseException {
      this.exchange = exchange;
      parameters.putAll(form(exchange.getRequestURI().getRawQuery()));
      byte[] body;
      try (InputStream in = exchange.getRequestBody()) {
         body = in.readAllBytes();
      }
      String type = getHeader("Content-Type");
      if (body.length > 0 && type != null && type.startsWith("application/json")) {
         jsonBody = JsonParser.parse(body);
         parameters.putAll(jsonBody.toMap());
      } else if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
         parameters.putAll(form(new String(body, StandardCharsets.UTF_8)));
      }
   }

   /** The parameters of a URL-encoded query or form. */
   private static Map<String, String> form(String form) {
      Map<String, String> parameters = new LinkedHashMap<>();
      if (form == null || form.isEmpty()) {
         return parameters;
      }
      for (String pair : form.split("&")) {
         int eq = pair.indexOf('=');
         String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
         parameters.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      return parameters;
   }

   public String getMethod() {
      return exchange.getRequestMethod();
   }

   public String getPath() {
      return exchange.getRequestURI().getPath();
   }

   /** A parameter as text (a JSON value by its text), or null. */
   public String getParameter(String name) {
      Object value = parameters.get(name);
      return value == null ? null : value.toString();
   }

   /** The same as getParameter. */
   public String getStringParam(String name) {
      return getParameter(name);
   }

   /** A parameter of the URL's query alone, or null. */
   public String getQueryParameter(String name) {
      return form(getQueryString()).get(name);
   }

   /** The raw query of the request's URL ("" when it has none). */
   public String getQueryString() {
      String query = exchange.getRequestURI().getRawQuery();
      return query == null ? "" : query;
   }

   public String getUserAgent() {
      return getHeader("User-Agent");
   }

   public boolean hasParameter(String name) {
      return parameters.containsKey(name);
   }

   public Map<String, Object> getParameters() {
      return parameters;
   }

   /** The JSON body, or null when the request has none. */
   public JsonObjectNode getJsonBody() {
      return jsonBody;
   }

   public String getHeader(String name) {
      return exchange.getRequestHeaders().getFirst(name);
   }

   public String[] getHeaders(String name) {
      List<String> values = exchange.getRequestHeaders().get(name);
      return values == null ? new String[0] : values.toArray(new String[0]);
   }

   /** The value of a cookie, or null. */
   public String getCookie(String name) {
      for (String header : getHeaders("Cookie")) {
         for (String cookie : header.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
               return cookie.substring(eq + 1).trim();
            }
         }
      }
      return null;
   }

   /** The bearer token of the Authorization header, else the authorizationToken parameter. */
   public String getAuthToken() {
      String authorization = getHeader("Authorization");
      if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
         return authorization.substring(7).trim();
      }
      return getParameter("authorizationToken");
   }

   /** User name and password of an HTTP Basic Authorization header, or null. */
   public String[] getBasicCredentials() {
      String authorization = getHeader("Authorization");
      if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
         return null;
      }
      String pair;
      try {
         pair = Base64Codec.decode(authorization.substring(6));
      } catch (IllegalArgumentException e) {
         return null;
      }
      int colon = pair.indexOf(':');
      return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
   }

   /** The server's base URL setting, else scheme, host and port this request was sent to. */
   public String getBaseUrl() {
      String base = AppContext.getInstance().getSetting("server.baseUrl");
      return base != null ? base : "http://" + getHeader("Host");
   }

   public InetAddress getClientAddress() {
      return exchange.getRemoteAddress().getAddress();
   }

   /** Whether the client asks for HTML rather than data. */
   public boolean acceptsHtml() {
      String accept = getHeader("Accept");
      return accept != null && accept.contains("text/html");
   }

   /** The path segments after the given number of leading ones, URL-decoded. */
   List<String> getPathSegments(int skip) {
      List<String> segments = new ArrayList<>();
      String[] parts = exchange.getRequestURI().getRawPath().split("/");
      for (int i = skip + 1; i < parts.length; i++) {
         if (!parts[i].isEmpty()) {
            segments.add(URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8));
         }
      }
      return segments;
   }
}
