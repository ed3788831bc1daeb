package welroren.secsignersigg;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import welroren.mobile.bo.SecSignID;

/**
 * The base of the handlers of the identity broker and login calls: the request and its answer,
 * the organisation the call is for, the caller's current session and the server context; it
 * opens server sessions for its flows. A handler's entry point is handle() (process() in one
 * dialect).
 */
public abstract class BaseBrokerRequestHandler {

   private final ServerContext context;
   private final HttpRequestWrapper request;
   private final HttpResponseWrapper response;
   private final Long orgId;
   private OnboardingSession session;
   /** The call, by its path. */
   protected final BrokerAction action;
   /** The call (another name of action). */
   protected final BrokerAction requestPath;
   private int status = 200;
   private final List<String> errors = new java.util.ArrayList<>();
   private boolean answered;

   protected BaseBrokerRequestHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response,
         Long orgId, OnboardingSession currentSession) {
      this.context = context;
      this.request = request;
      this.response = response;
      this.orgId = orgId;
      this.session = currentSession;
      this.action = new BrokerAction(request == null ? "" : request.getPath().replaceFirst("^/+", ""));
      this.requestPath = action;
   }

   /** The organisation of calls that name none (setting server.orgId, else 1). */
   public static Long getDefaultOrgId() {
      String orgId = AppContext.getInstance().getSetting("server.orgId");
      return orgId == null ? 1L : Long.valueOf(orgId);
   }

   public BrokerAction getAction() {
      return action;
   }

   /** Whether the handler has answered the call. */
   public boolean isAnswered() {
      return answered;
   }

   /** A new connection to the program's database (without auto-commit). */
   protected Connection openConnection(AppContext appContext) throws SQLException {
      return appContext.openConnection();
   }

   /** The organisation the server acts for in the call (the call's). */
   public Long getServerOrgId() {
      return orgId;
   }

   public SecSignIdDao getSecSignIdDao() {
      return new SecSignIdDao(AppContext.getInstance(), context);
   }

   /** The first of the parameters that the request has, or null. */
   protected String getParamValue(String[] names) {
      for (String name : names) {
         if (request.hasParameter(name)) {
            return request.getParameter(name);
         }
      }
      return null;
   }

   protected boolean hasParam(String name) {
      return request.hasParameter(name);
   }

   /** A cookie of the request, or null. */
   protected String getParam(String name) {
      return request.getCookie(name);
   }

   protected InetAddress getClientAddress() {
      return request.getClientAddress();
   }

   /** The caller's session by its cookie, or null. */
   protected OnboardingSession getCurrentSession() {
      return findSession(getParam(OnboardingSession.COOKIE), false);
   }

   /** The running session of that id in the call's organisation, or null. */
   protected OnboardingSession findSession(String sessionId, boolean any) {
      return AppContext.getInstance().getSessionHandler().getSession(sessionId, orgId);
   }

   /** The running session of that id and kind in the call's organisation, or null (also for a session of another kind). */
   protected <T extends OnboardingSession> T findSession(String sessionId, Class<T> kind) {
      OnboardingSession found = findSession(sessionId, true);
      return kind.isInstance(found) ? kind.cast(found) : null;
   }

   public OnboardingSession openSession(OnboardingSession parent, String userName, int type, boolean keep)
         throws ConflictException {
      return createSession(parent, userName, type, keep);
   }

   /**
    * Signs the SecSign ID in with the session and gives where the user goes now: the
    * organisation's start page.
    */
   protected String completeLogin(SecSignID secSignId, boolean external, OnboardingSession loginSession,
         AppContext appContext, Connection connection) {
      loginSession.setSecSignId(secSignId);
      return StringUtils.appendPath(LoginTextSetter.getBaseUrl(orgId), "/");
   }

   /** Answers with the text (XML when it is XML), with the status of a built error answer or 200. */
   protected void sendResponse(String body) {
      boolean xml = body.startsWith("<?xml") || body.startsWith("<md:");
      send(status, xml ? "application/xml" : "text/plain", body);
   }

   /** The text of an error answer; the next sendResponse answers with the status. */
   protected String buildErrorResponse(int errorStatus, String message) {
      status = errorStatus;
      return message;
   }

   /** Adds an error that the error page shows. */
   protected void addError(String message) {
      errors.add(message);
   }

   /** The user name the call asks for (parameter username), or null. */
   protected String getRequestedName() {
      return request.getParameter("username");
   }

   /** Whether the organisation has a SecSign ID of the name. */
   protected boolean secSignIdExists(String name, Connection connection) {
      try {
         return getSecSignIdDao().findByName(name, orgId, false, connection) != null;
      } catch (SQLException | DatabaseException e) {
         Logger.error(e, "Cannot look up the SecSign ID " + name);
         return false;
      }
   }

   /** Answers with an error page (400) that shows the message and the added errors. */
   protected void sendError(String message, Throwable error, Connection connection) {
      String text = message != null ? message : error != null ? error.getMessage() : "The request failed.";
      for (String added : errors) {
         text += "\n" + added;
      }
      send(400, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Error</title></head><body><p>"
            + escape(text) + "</p></body></html>");
   }

   /** The text with the characters that XML and HTML give a meaning to escaped. */
   static String escape(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   // ---- the names of the OpenID Connect handler's dialect

   protected Long getRequestOrgId() {
      return getOrgId();
   }

   protected Long getEffectiveOrgId() {
      return getServerOrgId();
   }

   protected String getCookieValue(String name) {
      return getParam(name);
   }

   protected boolean hasParameter(String name) {
      return hasParam(name);
   }

   protected String getParameterValue(String[] names) {
      return getParamValue(names);
   }

   protected void sendRedirect(String url, int redirectStatus, List<ResultItem> cookies) {
      redirect(url, redirectStatus, cookies);
   }

   /** The errors added to the page. */
   public List<String> getErrors() {
      return errors;
   }

   /** Adds an error to the page (one already answered shows it no more; it is logged). */
   protected void showError(String message) {
      Logger.warn(message);
      addError(message);
   }

   /** Sets the cookie on the answer. */
   protected void addResultItem(ResultItem cookie) {
      response.addHeader("Set-Cookie", cookie.toString());
   }

   /**
    * Starts the authentication of the SecSign ID for the broker session: a pending authentication
    * session (SessionParams) that the SecSign ID's app confirms or denies; the broker session
    * waits for it (its login is refused until then, and only a confirmed login signs the SecSign
    * ID in) and becomes the current session. A session whose authentication cannot start ends.
    */
   protected OnboardingSession startAuthenticationSession(IdentityBrokerSession session, String secSignIdName, String serviceName,
         String serviceUrl, String serviceInfo, String issuer, boolean showAccessPass, boolean pushNotify, Connection connection)
         throws ConflictException {
      AuthMessages messages = new AuthMessages();
      messages.addMessage(LanguageDao.getLanguageId(getLanguage()), serviceName, serviceInfo);
      try {
         SecSignID secSignId = getSecSignIdDao().findByName(secSignIdName, orgId, true, connection);
         session.setAuthSession(new AuthService(AppContext.getInstance(), new ReaderOptions()).startAuthSession(secSignIdName, orgId,
               serviceName, serviceUrl, false, messages, issuer, connection), secSignId);
      } catch (SQLException | DatabaseException | ConflictException e) {
         session.end();
         throw e instanceof ConflictException ? (ConflictException) e
               : new ConflictException("Cannot start the authentication of SecSign ID " + secSignIdName, 500, e);
      }
      Logger.info("Authentication of " + secSignIdName + " for " + serviceName + " (" + serviceUrl + ") started");
      setSession(session);
      return session;
   }

   /** Answers with the HTML page. */
   protected void sendPage(StringBuilder html) {
      send(200, "text/html", html.toString());
   }

   /** Sends the caller to the URL, setting the cookies. */
   protected void redirect(String url, int redirectStatus, List<ResultItem> cookies) {
      response.setHeader("Location", url);
      if (cookies != null) {
         for (ResultItem cookie : cookies) {
            response.addHeader("Set-Cookie", cookie.toString());
         }
      }
      send(redirectStatus, "text/plain", "");
   }

   private void send(int sendStatus, String contentType, String body) {
      answered = true;
      try {
         response.send(sendStatus, contentType, body);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** Runs the call. */
   protected void handle() {
      process();
   }

   protected void process() {
   }

   public ServerContext getServerContext() {
      return context;
   }

   public HttpRequestWrapper getRequest() {
      return request;
   }

   /** The organisation the call is for. */
   public Long getOrgId() {
      return orgId;
   }

   /** The language of the caller's pages: "de" when the browser prefers German, else "en". */
   public String getLanguage() {
      String accept = request == null ? null : request.getHeader("Accept-Language");
      return accept != null && accept.trim().toLowerCase(Locale.ROOT).startsWith("de") ? "de" : "en";
   }

   /** The caller's current session, or null. */
   public OnboardingSession getSession() {
      return session;
   }

   /** Makes the session the current one; a new current session's cookie goes on the answer. */
   public void setSession(OnboardingSession session) {
      if (session != null && session != this.session) {
         addResultItem(session.getResultItem());
      }
      this.session = session;
   }

   /** A new server session of the type for the user in the call's organisation, now the current one; kept, its cookie goes on the answer. */
   public OnboardingSession createSession(OnboardingSession parent, String userName, int type, boolean keep)
         throws ConflictException {
      OnboardingSession created = AppContext.getInstance().getSessionHandler().create(type, userName, orgId);
      if (keep) {
         setSession(created);
      }
      session = created;
      return session;
   }
}
