package welroren.secsignersigg;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Base64;
import java.util.Date;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserId;

/**
 * A server session of one type (e.g. 12: onboarding with a temporary app password) for a user
 * name in an organisation, kept in the session registry (AppContext.getSessionHandler()) until it
 * ends or expires.
 */
public class OnboardingSession {

   private static final SecureRandom RANDOM = new SecureRandom();

   private final String sessionId;
   private final int type;
   private final String userName;
   private final Long orgId;
   private final long createdAt = System.currentTimeMillis();
   private volatile boolean ended;
   private volatile SecSignID secSignId;
   private volatile Long directoryId;

   protected OnboardingSession(int type, String userName, Long orgId) {
      byte[] id = new byte[24];
      RANDOM.nextBytes(id);
      this.sessionId = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
      this.type = type;
      this.userName = userName;
      this.orgId = orgId;
   }

   /** Whether the caller takes part in a running onboarding (session type 12). */
   public static boolean isOnboarding(SessionContext caller) {
      return caller != null && caller.getUserName() != null && !AppContext.getInstance().getSessionHandler()
            .findSessionsForUser(caller.getUserName(), 12, caller.getOrgId(), OnboardingSession.class).isEmpty();
   }

   protected static SecureRandom getRandom() {
      return RANDOM;
   }

   public String getSessionId() {
      return sessionId;
   }

   public int getType() {
      return type;
   }

   public String getUserName() {
      return userName;
   }

   public Long getOrgId() {
      return orgId;
   }

   public long getCreatedAt() {
      return createdAt;
   }

   /** The cookie that names a running login or onboarding session. */
   public static final String COOKIE = "secsign-sessionid";
   /** The cookie that names a signed-in server session (read by the brokers' logout). */
   public static final String SERVER_COOKIE = "secsign-server-session-id";

   /** The cookie under which a session of the type is read: each kind has its own. */
   public static String cookieName(int type) {
      switch (type) {
      case 9:
         return SERVER_COOKIE;
      case 14:
         return "secsign-server-login-onboarding";
      case 23:
         return "secsign-saml-session-id";
      default:
         return COOKIE;
      }
   }

   /** The SecSign ID signed in with the session, or null. */
   public SecSignID getSecSignId() {
      return secSignId;
   }

   public void setSecSignId(SecSignID secSignId) {
      this.secSignId = secSignId;
   }

   /** The user of the SecSign ID signed in with the session, or null. */
   public UserId getUserId() {
      if (secSignId == null || secSignId.getUserId() == null) {
         return null;
      }
      UserId user = new UserId();
      user.setId(secSignId.getUserId());
      user.setAttribute("orgId", secSignId.getOrgId());
      return user;
   }

   /** The LDAP directory (LdapUser id) the user's details come from, or null. */
   public Long getDirectoryId() {
      return directoryId;
   }

   public void setDirectoryId(Long directoryId) {
      this.directoryId = directoryId;
   }

   /** Records the login of the session's user now; returns its date. An ended session cannot log in (409). */
   public Date getLastLoginDate(Connection connection) throws ConflictException {
      if (ended) {
         throw new ConflictException("The session has ended", 409);
      }
      return new Date();
   }

   public Date login(Connection connection) throws ConflictException {
      return getLastLoginDate(connection);
   }

   /** The session cookie, under the name of its kind. */
   public ResultItem getResultItem() {
      return new ResultItem(cookieName(type), sessionId, -1);
   }

   /** The cookie of the session once its user is signed in. */
   public ResultItem getSessionCookie() {
      return new ResultItem(SERVER_COOKIE, sessionId, -1);
   }

   /** The cookie that removes the session cookie. */
   public static ResultItem createRemovalCookie() {
      return new ResultItem(COOKIE, "", 0);
   }

   public boolean isEnded() {
      return ended;
   }

   /** Ends the session and removes it from the registry. */
   public void end() {
      ended = true;
      AppContext.getInstance().getSessionHandler().remove(this);
   }

   public void close() {
      end();
   }

   public void invalidate() {
      end();
   }
}
