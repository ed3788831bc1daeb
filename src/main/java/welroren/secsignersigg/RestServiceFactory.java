/*
 * Builds an OpenAPI 3.0.3 description as nested maps. create reads each named JSON schema through
 * loadSchema, in the order of schemaResources, and skips any schema that returns null. For each
 * schema it adds one tag, and for each operation in that schema one path of the form
 * /resource/operation. The insertion-ordered LinkedHashMaps keep the schema order in tags and
 * paths. The server URL, security scheme and security requirement are filled in once, around that
 * loop.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a REST API as an OpenAPI 3 document from the schemas of its resources: each schema
 * (classpath schema/&lt;name&gt;.json) names its resource and its operations with their HTTP
 * method, permission, summary and parameters (name: whether required).
 */
public final class RestServiceFactory {

   private RestServiceFactory() {
   }

   /**
    * @param securitySchemes the OpenAPI security schemes; null for HTTP Basic
    * @return the OpenAPI document; a schema that cannot be read is left out with a warning
    */
   public static Map<String, Object> create(AbstractPage page, AppContext appContext, String title, Object securitySchemes,
         String version, String basePath, String[] schemaResources) {
      Map<String, Object> api = new LinkedHashMap<>();
      api.put("openapi", "3.0.3");
      api.put("info", Map.of("title", title, "version", version));
      // A missing server.baseUrl setting leaves only basePath, so a basePath of "/rest" gives the
      // server URL "/rest".
      String baseUrl = appContext.getSetting("server.baseUrl");
      api.put("servers", List.of(Map.of("url", (baseUrl != null ? baseUrl : "") + basePath)));
      Map<String, Object> paths = new LinkedHashMap<>();
      List<Object> tags = new ArrayList<>();
      for (String name : schemaResources) {
         JsonObjectNode schema = loadSchema(name);
         if (schema == null) {
            continue;
         }
         String resource = schema.getString("resource");
         // Map.of rejects null values with NullPointerException, so every schema needs both
         // resource and description.
         tags.add(Map.of("name", resource, "description", schema.getString("description")));
         Map<String, Object> operations = schema.toMap();
         @SuppressWarnings("unchecked")
         Map<String, Map<String, Object>> ops = (Map<String, Map<String, Object>>) operations.get("operations");
         for (Map.Entry<String, Map<String, Object>> op : ops.entrySet()) {
            List<Object> parameters = new ArrayList<>();
            ((Map<?, ?>) op.getValue().get("parameters")).forEach((parameter, required) -> parameters.add(Map.of("name", parameter,
                  "in", "query", "required", required, "schema", Map.of("type", "string"))));
            Map<String, Object> operation = new LinkedHashMap<>();
            operation.put("tags", List.of(resource));
            // For resource "user" and operation "list", the operationId is "user.list" and the
            // path is "/user/list"; a method of "GET" becomes the key "get".
            operation.put("operationId", resource + "." + op.getKey());
            operation.put("summary", op.getValue().get("summary"));
            operation.put("parameters", parameters);
            operation.put("x-permission", op.getValue().get("permission"));
            operation.put("responses", Map.of("200", Map.of("description", "OK"), "400", Map.of("description", "Invalid parameters"),
                  "401", Map.of("description", "Not allowed")));
            // An operation whose path another schema already produced replaces that earlier entry,
            // because paths is keyed by the path alone.
            paths.put("/" + resource + "/" + op.getKey(),
                  Map.of(op.getValue().get("method").toString().toLowerCase(), operation));
         }
      }
      api.put("tags", tags);
      api.put("paths", paths);
      // With no schemes passed, a single HTTP Basic scheme named "basic" is declared.
      api.put("components", Map.of("securitySchemes", securitySchemes != null ? securitySchemes
            : Map.of("basic", Map.of("type", "http", "scheme", "basic"))));
      api.put("security", List.of(Map.of("basic", List.of())));
      return api;
   }

   /**
    * Returns null in two cases: when the classpath has no such file, which logs a warning, or when
    * the file cannot be read or parsed, which logs an error. The try-with-resources closes the
    * stream either way.
    */
   private static JsonObjectNode loadSchema(String name) {
      try (InputStream in = RestServiceFactory.class.getResourceAsStream("/schema/" + name + ".json")) {
         if (in != null) {
            return JsonParser.parse(in.readAllBytes());
         }
         Logger.warn("No schema " + name);
      } catch (IOException | JsonParseException e) {
         Logger.error(e, "Cannot read schema " + name);
      }
      return null;
   }
}
