package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base of the pages. The dispatcher creates a page for one request, hands it the request,
 * its path parameters and the caller, checks the number of path parameters against the page's
 * access set, and calls the handler of the request's method: GET loadData (or get), POST update
 * (or post), DELETE delete. The handler fills the result map; the dispatcher answers with
 * render() when the client asks for HTML and the page renders, else with the map as JSON.
 */
public abstract class AbstractPage {

   /** Access sets: the numbers of path parameters that a page accepts. */
   protected static final Set<Integer> commonAccessIds = Set.of(0, 1);
   protected static final Set<Integer> blockListIds = Set.of(0, 1, 2);

   /** The result map; dataMap is the same map under the name one dialect uses. */
   protected Map<String, Object> result = new LinkedHashMap<>();
   protected Map<String, Object> dataMap = result;

   /** The caller. */
   protected SessionContext config;

   private HttpRequestWrapper request;
   private List<String> pathParameters;

   /** Called by the dispatcher before the handler. */
   void init(HttpRequestWrapper request, List<String> pathParameters, SessionContext caller) {
      this.request = request;
      this.pathParameters = pathParameters;
      this.config = caller;
   }

   /** The numbers of path parameters this page accepts. */
   protected Set<Integer> getAccessIds() {
      return getAllowedIds();
   }

   protected Set<Integer> getAllowedIds() {
      return Set.of();
   }

   /** GET. */
   protected void loadData(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      get(appContext, connection);
   }

   protected void get(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   /** POST. */
   protected void update(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      post(appContext, connection);
   }

   protected void post(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   /** DELETE. */
   protected void delete(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   /** The page as HTML, or null when it has none. */
   public StringBuilder render() {
      return null;
   }

   Map<String, Object> getResult() {
      return result;
   }

   // ---- path parameters

   protected boolean hasIdParameter() {
      return !pathParameters.isEmpty();
   }

   protected boolean hasParameters() {
      return !pathParameters.isEmpty();
   }

   protected int getParameterCount() {
      return pathParameters.size();
   }

   protected String getParameter(int index) {
      return pathParameters.get(index);
   }

   /** The comma-separated values of one path parameter. */
   protected String[] getStringIds(int index) {
      return getParameter(index).split(",");
   }

   // ---- request parameters

   /** A query, form or JSON parameter, or null. */
   protected String findParameter(String name) {
      return request.getParameter(name);
   }

   // ---- caller and permissions

   /** Whether the caller's groups hold the permission name. */
   protected boolean hasPermission(String permission, AppContext appContext, Connection connection) {
      return config.hasPermission(permission);
   }

   /** The caller's organisation. */
   protected Long getCustomerId() {
      return config.getOrgId();
   }

   /** The options for the reader DAOs. */
   protected ReaderOptions getDbContext() {
      return new ReaderOptions();
   }

   protected ReaderOptions getConfig() {
      return getDbContext();
   }

   // ---- errors

   protected ConflictException notSupported() {
      return new ConflictException("Method " + request.getMethod() + " is not supported", 405);
   }

   protected ConflictException createMissingParameterException() {
      return new ConflictException("A required parameter is missing", 400);
   }

   // ---- rendering

   /** A template from the classpath; an unknown name gives an empty builder and a warning. */
   protected StringBuilder loadTemplate(String name) {
      try (InputStream in = AbstractPage.class.getResourceAsStream("/" + name)) {
         if (in != null) {
            return new StringBuilder(new String(in.readAllBytes(), StandardCharsets.UTF_8));
         }
      } catch (IOException e) {
         Logger.error(e, "Cannot read template " + name);
      }
      Logger.warn("Template " + name + " not found");
      return new StringBuilder();
   }

   /**
    * A list view of the data: the list template with the data as JSON in a script variable of
    * the given name, which the template's script shows as a table.
    */
   protected StringBuilder buildList(Map<String, ?> data, String name, boolean withScript) {
      StringBuilder page = loadTemplate("pattern/pattern_list.html");
      String script = withScript ? "<script>var " + name + " = "
            + JsonMapper.toJson(data).replace("</", "<\\/") + ";</script>" : "";
      replace(page, "%listname%", name);
      replace(page, "%listdata%", script);
      return page;
   }

   private static void replace(StringBuilder builder, String key, String value) {
      for (int i = builder.indexOf(key); i >= 0; i = builder.indexOf(key, i + value.length())) {
         builder.replace(i, i + key.length(), value);
      }
   }

   /** The business object's id and attributes, keyed by the lower-case attribute name. */
   protected Map<String, Object> toDataMap(Object bean) {
      LoginSettingEntity entity = (LoginSettingEntity) bean;
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("id", entity.getId());
      for (String attribute : entity.defAttributes()) {
         map.put(attribute.toLowerCase(), entity.getAttribute(attribute));
      }
      return map;
   }
}
