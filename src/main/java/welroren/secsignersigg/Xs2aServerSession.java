package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The server session of an XS2A two-step authentication (type 8) for a user: the nonce and expiry
 * of its short term token, the payload of the long term token that a confirmation earns, and the
 * authentication sessions (one, or a list for a joint power of attorney).
 */
public class Xs2aServerSession extends ServerSession {

   private volatile String nonce;
   private volatile long expiry;
   private volatile TokenPayload tokenPayload;
   private volatile boolean authSessionList;

   public Xs2aServerSession(String userName, Long orgId) {
      super(8, userName, orgId);
   }

   public String getNonce() {
      return nonce;
   }

   /** The short term token's expiry in epoch seconds. */
   public long getExpiry() {
      return expiry;
   }

   /** Binds the short term token to this session: its nonce and expiry. */
   public void setShortTermPayload(TokenPayload payload) {
      nonce = (String) payload.get("nonce");
      expiry = ((Number) payload.get("exp")).longValue();
   }

   public void storeTokenPayload(TokenPayload payload) {
      tokenPayload = payload.copy(false);
   }

   /** The stored payload (null: none); with issue set, as a token issued now for its lifetime. */
   public TokenPayload getTokenPayload(boolean issue) {
      TokenPayload payload = tokenPayload;
      return payload == null ? null : payload.copy(issue);
   }

   public void clearTokenPayload() {
      tokenPayload = null;
   }

   public void setAuthSession(SessionParams authSession) {
      authSessions.clear();
      authSessions.add(authSession);
      authSessionList = false;
   }

   public List<SessionParams> getAuthSessions() {
      return authSessions;
   }

   /** The authentication sessions of a joint power of attorney; the first is the primary one. */
   public void setAuthSessionList(List<SessionParams> list) {
      authSessions.clear();
      authSessions.addAll(list);
      authSessionList = true;
   }

   public boolean hasAuthSessionList() {
      return authSessionList && !authSessions.isEmpty();
   }

   @Override
   public void clearAuthSessions() {
      super.clearAuthSessions();
      authSessionList = false;
   }

   /**
    * The state of all authentication sessions together: a failed one's state (expired, denied,
    * suspended, cancelled) as soon as one failed, 3 once all are confirmed, else 7 if one was
    * fetched by its app, else 1.
    */
   public int getJointSessionState(Connection con) {
      int joint = 3;
      for (SessionParams session : authSessions) {
         int state;
         try {
            state = new AuthService(AppContext.getInstance(), new ReaderOptions()).getState(session.getId(), con);
         } catch (SQLException e) {
            throw new IllegalStateException("Cannot read authentication session " + session.getId(), e);
         }
         if (!SessionParams.isOpen(state) && state != 3) {
            return state;
         }
         if (state == 7 || state == 1 && joint == 3) {
            joint = state;
         }
      }
      return joint;
   }
}
