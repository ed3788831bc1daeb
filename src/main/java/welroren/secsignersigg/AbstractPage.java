package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.SecSignID;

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
   protected static final Set<Integer> allowedIds = commonAccessIds;
   protected static final Set<Integer> supportedIds = commonAccessIds;
   protected static final Set<Integer> groupTemplateAccessIds = commonAccessIds;
   protected static final Set<Integer> adminAccessIds = commonAccessIds;
   protected static final Set<Integer> supportedParamCounts = blockListIds;
   protected static final Set<Integer> restApiPermissionIds = Set.of(0);
   protected static final Set<Integer> permissionIds = blockListIds;
   protected static final Set<Integer> onboardingPermissionIds = Set.of(1);

   /** The result map; dataMap is the same map under the name one dialect uses. */
   protected Map<String, Object> result = new LinkedHashMap<>();
   protected Map<String, Object> dataMap = result;
   protected Map<String, Object> responseData = result;
   protected Map<String, Object> history = result;
   private final Map<String, Object> initialResult = result;

   /** The caller, under the names the dialects use. */
   protected SessionContext config;
   protected SessionContext currentUser;
   protected SessionContext session;
   /** What the caller's pages keep between requests. */
   protected AppSession appSession;

   private HttpRequestWrapper request;
   private List<String> pathParameters;

   /** Called by the dispatcher before the handler. */
   void init(HttpRequestWrapper request, List<String> pathParameters, SessionContext caller) {
      this.request = request;
      this.pathParameters = pathParameters;
      this.config = caller;
      this.currentUser = caller;
      this.session = caller;
      this.appSession = AppSession.of(caller);
   }

   /** The numbers of path parameters this page accepts. */
   protected Set<Integer> getAccessIds() {
      return getAllowedIds();
   }

   protected Set<Integer> getAllowedIds() {
      return getPermissionIds();
   }

   protected Set<Integer> getPermissionIds() {
      return getSupportedIds();
   }

   protected Set<Integer> getSupportedIds() {
      return getSupportedParamCounts();
   }

   protected Set<Integer> getSupportedParamCounts() {
      return Set.of();
   }

   /** GET. */
   protected void loadData(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      get(appContext, connection);
   }

   protected void get(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      handleRead(appContext, connection);
   }

   protected void handleRead(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      doGet(appContext, connection);
   }

   protected void doGet(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      handleGet(appContext, connection);
   }

   protected void handleGet(AppContext appContext, Connection connection)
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
      handleUpdate(appContext, connection);
   }

   protected void handleUpdate(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      doPost(appContext, connection);
   }

   protected void doPost(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      handlePost(appContext, connection);
   }

   protected void handlePost(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   /** DELETE. */
   protected void delete(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      handleReset(appContext, connection);
   }

   protected void handleReset(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      doDelete(appContext, connection);
   }

   protected void doDelete(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      handleDelete(appContext, connection);
   }

   protected void handleDelete(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   /** The page as HTML, or null when it has none. */
   public StringBuilder render() {
      return getPreviewHtml();
   }

   public StringBuilder getPreviewHtml() {
      return buildPage();
   }

   public StringBuilder buildPage() {
      return renderHtml();
   }

   public StringBuilder renderHtml() {
      return null;
   }

   /**
    * The handler that carries the page's outcome on after the answer (null: none); the
    * dispatcher closes it once the answer is sent.
    */
   public SessionHandler createSessionHandler(Connection connection) {
      return createHandler(connection);
   }

   public SessionHandler createHandler(Connection connection) {
      return null;
   }

   /** The result map: the one the handler filled, or the one it put under one of the names. */
   Map<String, Object> getResult() {
      for (Map<String, Object> map : Arrays.asList(result, dataMap, responseData, history)) {
         if (map != initialResult) {
            return map;
         }
      }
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

   /** A path parameter as a number; one that is not a number answers 400. */
   protected Long getLongId(int index) throws ConflictException {
      try {
         return Long.valueOf(getParameter(index));
      } catch (NumberFormatException e) {
         throw new ConflictException("Path parameter '" + getParameter(index) + "' is not a number", 400, e);
      }
   }

   /** The comma-separated numbers of one path parameter; one that is not a number answers 400. */
   protected Long[] getLongIds(int index) throws ConflictException {
      String[] ids = getStringIds(index);
      Long[] numbers = new Long[ids.length];
      try {
         for (int i = 0; i < ids.length; i++) {
            numbers[i] = Long.valueOf(ids[i].trim());
         }
      } catch (NumberFormatException e) {
         throw new ConflictException("Path parameter '" + getParameter(index) + "' is not a list of numbers", 400, e);
      }
      return numbers;
   }

   protected Long findLongParameter(int index) throws ConflictException {
      return index < getParameterCount() ? getLongId(index) : null;
   }

   protected boolean hasParams() {
      return hasParameters();
   }

   protected int getParamCount() {
      return getParameterCount();
   }

   protected String getParam(int index) {
      return getParameter(index);
   }

   /** Whether one of the path parameters is the name (case ignored). */
   protected boolean isParamOneOf(String name) {
      return pathParameters.stream().anyMatch(name::equalsIgnoreCase);
   }


   protected boolean hasPathId() {
      return hasParameters();
   }

   protected int getPathParamCount() {
      return getParameterCount();
   }

   protected Long getPathParamAsLong(int index) throws ConflictException {
      return getLongId(index);
   }


   // ---- request parameters

   /** A query, form or JSON parameter, or null. */
   protected String findParameter(String name) {
      return request.getParameter(name);
   }

   protected String getParameter(String name) {
      return findParameter(name);
   }

   /** A flag parameter, or null when absent. */
   protected Boolean getBooleanParameter(String name) {
      return findBooleanParameter(name);
   }

   /** The first of the named request parameters that is given, or null. */
   protected String getParameter(String[] names) {
      for (String name : names) {
         if (request.hasParameter(name)) {
            return request.getParameter(name);
         }
      }
      return null;
   }

   /** Whether one of the named request parameters is "true" (or "on", as a check box sends it). */
   protected boolean getBooleanParameter(String[] names) {
      String value = getParameter(names);
      return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
   }

   protected Boolean findBooleanParameter(String name) {
      String value = findParameter(name);
      return value == null ? null : getBooleanParameter(new String[] { name });
   }

   protected Integer findIntParameter(String name) throws ConflictException {
      String value = findParameter(name);
      try {
         return value == null ? null : Integer.valueOf(value.trim());
      } catch (NumberFormatException e) {
         throw new ConflictException("Parameter " + name + " is not a number", 400, e);
      }
   }

   /** The list's first row (request parameter "offset"), or null. */
   protected Long findOffset() throws ConflictException {
      Integer offset = findIntParameter("offset");
      return offset == null ? null : offset.longValue();
   }

   /** Whether the list answer carries its counts (request parameter "withcounts"). */
   protected boolean isWithCounts() {
      return Boolean.TRUE.equals(findBooleanParameter("withcounts"));
   }

   /** A list parameter: a JSON array, or comma-separated text; null when absent. */
   protected List<String> getListParameter(String name) {
      Object value = request.getParameters().get(name);
      if (value == null) {
         return null;
      }
      List<String> list = new java.util.ArrayList<>();
      if (value instanceof java.util.Collection) {
         ((java.util.Collection<?>) value).forEach(item -> list.add(String.valueOf(item)));
      } else if (!value.toString().isEmpty()) {
         list.addAll(Arrays.asList(value.toString().split(",")));
      }
      return list;
   }

   protected boolean hasParameter(String name) {
      return request.hasParameter(name);
   }

   protected Map<String, Object> getParameters() {
      return request.getParameters();
   }


   /** A query, form or JSON parameter, or null. */
   protected String getParamValue(String name) {
      return findParameter(name);
   }

   /** The request's path after the API version, e.g. "Onboarding/Status". */
   protected String getPath() {
      return request.getPath().replaceFirst("^.*?/v[0-9]+/", "");
   }

   /** The users this page serves: those of the caller's organisation. */
   protected Long getUserType() {
      return getOrgId();
   }

   protected DeviceService getDeviceService() {
      return new DeviceService(AppContext.getInstance());
   }

   /** The SecSign ID of that name in the caller's organisation (mandatory: DatabaseException if none), or null. */
   protected SecSignID findUser(String name, boolean mandatory, AppContext appContext, Connection connection)
         throws ConflictException {
      try {
         return new SecSignIdDao(appContext, getDbContext()).findByName(name, getOrgId(), mandatory, connection);
      } catch (SQLException | DatabaseException e) {
         throw new ConflictException("Cannot look up the SecSign ID " + name, 500, e);
      }
   }

   /** A new server session of the type for the user name in the caller's organisation. */
   protected OnboardingSession createSession(OnboardingSession parent, String userName, int type, boolean keep)
         throws ConflictException {
      return AppContext.getInstance().getSessionHandler().create(type, userName, getOrgId());
   }

   /** Whether the flag parameter is given (and not "false"). */
   protected boolean findFlag(String name) {
      return hasParameter(name) && !"false".equalsIgnoreCase(findParameter(name));
   }

   /** What the request tells about the caller's browser. */
   protected SessionInfo getSessionInfo() {
      return new SessionInfo(request.getHeader("User-Agent"));
   }

   protected CspBuilder createCspBuilder() {
      return new CspBuilder();
   }

   /** The Content-Security-Policy directives of the page's answers; none by default. */
   protected List<CspDirective> getCspHeaders() {
      return List.of();
   }

   /** Further headers of the page's answers; none by default. */
   protected List<HttpHeader> getExtraHeaders() {
      return List.of();
   }

   /** Puts the page's policy and extra headers on its answer. */
   void addHeaders(HttpResponseWrapper response) {
      List<CspDirective> csp = getCspHeaders();
      if (!csp.isEmpty()) {
         response.setHeader("Content-Security-Policy", String.join("; ", csp.stream().map(CspDirective::toString).toList()));
      }
      for (HttpHeader header : getExtraHeaders()) {
         response.setHeader(header.name(), header.value());
      }
   }

   /** The JSON body as a map (empty when the request has none). */
   protected Map<String, Object> readBody() {
      return request.getJsonBody() == null ? new LinkedHashMap<>() : request.getJsonBody().getMap();
   }

   /** The options of the readers this page creates (its language context). */
   protected ReaderOptions getLocale() {
      return getDbContext();
   }

   protected HttpRequestWrapper getRequest() {
      return request;
   }

   /** A date parameter: ISO date (yyyy-MM-dd) or date and time (yyyy-MM-dd'T'HH:mm[:ss]). */
   protected Date parseDate(String text) throws ParseException {
      return DateParser.parse(text);
   }

   // ---- caller and permissions

   /** Whether the caller's groups hold the permission name. */
   protected boolean hasPermission(String permission, AppContext appContext, Connection connection) {
      return config.hasPermission(permission);
   }

   protected boolean isAllowed(String permission, AppContext appContext, Connection connection) {
      return config.hasPermission(permission);
   }

   protected boolean checkPermission(String permission, AppContext appContext, Connection connection) {
      return config.hasPermission(permission);
   }

   protected boolean hasRight(String permission) {
      return config.hasPermission(permission);
   }

   /** Whether the caller holds the right: one of its permission names. */
   protected boolean hasRight(ThemeRights right, AppContext appContext, Connection connection) {
      return right.getPermissions().stream().anyMatch(config::hasPermission);
   }

   /** Whether the caller holds the permission and is a member of one of the roles' groups. */
   protected boolean isAllowedForRoles(String permission, List<ServiceWorkerRole> roles, AppContext appContext) {
      return config.hasPermission(permission)
            && roles.stream().anyMatch(role -> config.isMemberOf(role.getGroupName()));
   }

   /**
    * Checks that the caller may act on the organisation of the first path parameter: the
    * caller's own organisation or one whose tenant it is; else 403.
    */
   protected void checkOrgAccess(AppContext appContext, Connection connection) throws ConflictException {
      Long orgId = getLongId(0);
      try {
         if (!orgId.equals(getOrgId()) && !getOrgId().equals(OrgDao.getOrgId(orgId, connection))) {
            throw new ConflictException("User '" + config.getUserName() + "' has no access to org " + orgId, 403);
         }
      } catch (SQLException e) {
         throw new ConflictException("Cannot check the access to org " + orgId, 500, e);
      }
   }

   /** The caller's organisation. */
   protected Long getCustomerId() {
      return config.getOrgId();
   }

   protected Long getOrgId() {
      return config.getOrgId();
   }

   protected Long getUserOrgId() {
      return config.getOrgId();
   }

   /** The tenant the caller acts for: the caller's organisation. */
   protected Long getSessionTenantId() {
      return config.getOrgId();
   }

   protected String getSessionUser() {
      return config.getUserName();
   }

   /** Who asked, from where: user name and client address, for logs. */
   protected String getRequestInfo() {
      return config.getUserName() + "@" + request.getClientAddress().getHostAddress();
   }

   /**
    * The user name a path parameter names: as given, or (lower-case) trimmed when normalize is
    * set.
    */
   protected String resolveUsername(String name, boolean normalize, AppContext appContext, Connection connection) {
      return normalize && name != null ? name.trim().toLowerCase() : name;
   }

   /** The options for the reader DAOs. */
   protected ReaderOptions getDbContext() {
      return new ReaderOptions();
   }

   protected ReaderOptions getConfig() {
      return getDbContext();
   }

   protected ReaderOptions getRequestContext() {
      return getDbContext();
   }

   // ---- errors

   protected ConflictException notSupported() {
      return new ConflictException("Method " + request.getMethod() + " is not supported", 405);
   }

   protected ConflictException unsupported() {
      return notSupported();
   }

   protected ConflictException createUnsupportedOperation() {
      return notSupported();
   }

   protected ConflictException methodNotAllowedException() {
      return notSupported();
   }


   protected ConflictException invalidPathException() {
      return new ConflictException("Invalid path " + request.getPath(), 400);
   }

   protected ConflictException invalidRequest() {
      return new ConflictException("Invalid request", 400);
   }

   protected ConflictException badRequestException(String message, Throwable cause) {
      return new ConflictException(message, 400, cause);
   }

   protected ConflictException internalErrorException(String message, Exception cause) {
      Logger.error(cause, message);
      return new ConflictException(message, 500, cause);
   }

   protected ConflictException getParamsError() {
      return new ConflictException("Parameters unknown", 400);
   }

   protected ConflictException createMissingParameterException() {
      return new ConflictException("A required parameter is missing", 400);
   }

   // ---- rendering

   /** A template from the classpath; an unknown name gives an empty builder and a warning. */
   protected StringBuilder loadTemplate(String name) {
      return readTemplate(name);
   }

   /** A template from the classpath; an unknown one is empty (with a warning). */
   static StringBuilder readTemplate(String name) {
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

   protected StringBuilder loadPattern(String name) {
      return loadTemplate(name);
   }

   protected String toJson(Map<String, ?> data) {
      return JsonMapper.toJson(data);
   }

   /** A text by its id in the language the client asks for first (else English). */
   protected String text(String id) {
      String language = request.getHeader("Accept-Language");
      String text = LocalizationLookup.lookup(id, language, null);
      return text != null ? text : LocalizationLookup.lookup(id, "en", null);
   }

   /**
    * An internal name as a display name: "EXPORT_USER_GROUPS" or "exportUserGroups" to "Export
    * user groups"; capitals in a row (such as "URL") stay.
    */
   protected StringBuilder toDisplayName(StringBuilder name) {
      String text = name.toString();
      boolean constant = text.equals(text.toUpperCase());
      StringBuilder display = new StringBuilder();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         boolean wordStart = !constant && i > 0 && Character.isUpperCase(c) && Character.isLowerCase(text.charAt(i - 1));
         if (c == '_' || wordStart) {
            display.append(' ');
         }
         boolean nextLower = i + 1 < text.length() && Character.isLowerCase(text.charAt(i + 1));
         if (c != '_') {
            display.append(i == 0 ? Character.toUpperCase(c) : constant || wordStart && nextLower ? Character.toLowerCase(c) : c);
         }
      }
      return display;
   }



   /**
    * A list view of the data: the list template with the data as JSON in a script variable of
    * the given name, which the template's script shows as a table.
    */
   protected StringBuilder buildList(Map<String, ?> data, String name, boolean withScript) {
      StringBuilder page = loadTemplate("pattern/pattern_list.html");
      String script = withScript ? "<script>var " + name + " = "
            + JsonMapper.toJson(data).replace("</", "<\\/") + ";</script>" : "";
      StringUtils.replacePlaceholders(page, Map.of("%listname%", name), false);
      StringUtils.replacePlaceholders(page, Map.of("%listdata%", script), false);
      return page;
   }

   protected Map<String, Object> toMap(Object bean) {
      return toDataMap(bean);
   }

   /** The business object's id and attributes, keyed by the lower-case attribute name. */
   protected Map<String, Object> toDataMap(Object bean) {
      return ((LoginSettingEntity) bean).toDataMap();
   }
}
