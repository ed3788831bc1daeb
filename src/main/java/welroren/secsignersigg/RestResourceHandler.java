package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.SecSignID;

/**
 * The base of the REST resources that run two-step authentications: GET checkState, POST
 * processTwoStepRequest, DELETE denyRequest; the handler fills (or replaces) the map response.
 * It starts, reads and cancels the authentication sessions (AuthService) that a mobile app
 * confirms and keeps them in server sessions.
 */
public abstract class RestResourceHandler extends AbstractPage {

   /** Any number of path parameters up to two. */
   protected static final Set<Integer> allStates = blockListIds;

   protected Map<String, Object> response = result;
   /** The state that querySessionState read last. */
   protected int authSessionState;
   /** The session that startAuthSession opened last, or null when it opened none. */
   protected SessionParams createdAuthSession;

   /** The numbers of path parameters the resource accepts. */
   protected abstract Set<Integer> getSupportedStates();

   @Override
   protected Set<Integer> getSupportedParamCounts() {
      return getSupportedStates();
   }

   @Override
   Map<String, Object> getResult() {
      return response;
   }

   @Override
   protected void handleGet(AppContext ap, Connection con) throws SQLException, DatabaseException, ConflictException {
      checkState(ap, con);
   }

   @Override
   protected void handlePost(AppContext ap, Connection con) throws SQLException, DatabaseException, ConflictException {
      processTwoStepRequest(ap, con);
   }

   @Override
   protected void handleDelete(AppContext ap, Connection con) throws SQLException, DatabaseException, ConflictException {
      denyRequest(ap, con);
   }

   protected void checkState(AppContext ap, Connection con) throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   protected void processTwoStepRequest(AppContext ap, Connection con)
         throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   protected void denyRequest(AppContext ap, Connection con) throws SQLException, DatabaseException, ConflictException {
      throw notSupported();
   }

   protected ConflictException unknownPathException() {
      return new ConflictException("Unknown path " + getRequest().getPath(), 404);
   }

   /** The client (organisation) the request acts for. */
   protected Long getClientId() {
      return getOrgId();
   }

   /** This server: its base URL. */
   protected String getServerId() {
      return getRequest().getBaseUrl();
   }

   /** The audience of tokens for the receiver: the server's base URL and its name. */
   protected String getAudience(Class<?> receiver) {
      return getRequest().getBaseUrl() + "/" + receiver.getSimpleName();
   }

   protected String getRequestUrl() {
      return getRequest().getBaseUrl() + getRequest().getPath();
   }

   protected AuthService getAuthService() {
      return new AuthService(AppContext.getInstance(), getDbContext());
   }

   /** A new server session of the type for the user in the caller's organisation. */
   protected ServerSession createServerSession(Object parent, String userName, int type, boolean keep)
         throws ConflictException {
      return (ServerSession) createSession(null, userName, type, keep);
   }

   /** The running server session of this server with the id in the caller's organisation, or null. */
   protected ServerSession findServerSession(String sessionId, String serverId) {
      OnboardingSession session = AppContext.getInstance().getSessionHandler().getSession(sessionId, getOrgId());
      return session instanceof ServerSession ? (ServerSession) session : null;
   }

   /**
    * Opens a pending authentication session for the user in the caller's organisation, with the
    * texts for the app, and answers its id and state. On failure createdAuthSession is null and
    * the answer holds the exception under "exception" (ConflictException 2000006: the user has an
    * open session already). This server offers no digest sessions (withDigest), no further
    * options and no further SecSign IDs that may confirm instead.
    */
   protected Map<String, Object> startAuthSession(String userName, String serviceName, String serviceAddress,
         boolean withDigest, boolean pinConfirm, AuthMessages messages, int options, List<SecSignID> extraIds,
         AppContext ap, Connection con) throws SQLException, ConflictException {
      Map<String, Object> res = new HashMap<>();
      createdAuthSession = null;
      try {
         createdAuthSession = getAuthService().startAuthSession(userName, getOrgId(), serviceName, serviceAddress,
               pinConfirm, messages, getServerId(), con);
         addSessionResponse(res, createdAuthSession);
      } catch (ConflictException | DatabaseException e) {
         res.put("exception", e);
      }
      return res;
   }

   /** Puts the authentication session's id, state and user into the answer. */
   protected void addSessionResponse(Map<String, Object> res, SessionParams session) {
      res.put("authsessionid", session.getId());
      res.put("authsessionstate", session.getType());
      res.put("secsignidusername", session.getUserName());
   }

   /** The current state of the server session's authentication session (also in authSessionState). */
   protected Map<String, Object> querySessionState(long authSessionId, Xs2aServerSession session, AppContext ap,
         Connection con) throws ConflictException {
      try {
         authSessionState = getAuthService().getState(authSessionId, con);
      } catch (SQLException e) {
         throw new ConflictException("Cannot read authentication session " + authSessionId, 404, e);
      }
      Map<String, Object> res = new HashMap<>();
      for (SessionParams s : session.getAuthSessions()) {
         if (s.getId() == authSessionId) {
            s.setState(authSessionState);
            addSessionResponse(res, s);
         }
      }
      return res;
   }

   /** Cancels the authentication session and drops it from the server session. */
   protected Map<String, Object> cancelSession(long authSessionId, Xs2aServerSession session, AppContext ap,
         Connection con) throws ConflictException {
      try {
         getAuthService().cancelAuthSession(authSessionId, null, "SecSign ID REST", getServerId(), con);
      } catch (SQLException e) {
         throw new ConflictException("Cannot cancel authentication session " + authSessionId, 404, e);
      }
      Map<String, Object> res = querySessionState(authSessionId, session, ap, con);
      session.clearAuthSessions();
      return res;
   }

   protected void logSessionStart(String serviceName, Xs2aServerSession session, AppContext ap, Connection con) {
      StringBuilder ids = new StringBuilder();
      session.getAuthSessions().forEach(s -> ids.append(' ').append(s.getId()));
      Logger.info("Two-step authentication of " + session.getUserName() + " for " + serviceName + " started, authentication sessions" + ids);
   }

   /** The text of the id in the language with its placeholders (e.g. %name%) filled, HTML-escaped if asked. */
   protected String formatMessage(String id, Map<String, ?> placeholders, String language, boolean htmlEscape) {
      StringBuilder text = new StringBuilder(getMessageText(id, language));
      StringUtils.replacePlaceholders(text, placeholders, htmlEscape);
      return text.toString();
   }

   /** The text of the id in the language (the id itself when there is none). */
   protected String getMessageText(String id, String language) {
      return AppContext.getInstance().getMessages(getOrgId()).getText(id, language);
   }
}
