package welroren.secsignersigg;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserStatus;

/**
 * The users' password check and the authentication sessions (table SessionParams) that a mobile
 * app confirms. Sessions outlive the request that changes them: each change is committed at once
 * on a connection of its own, so a request that fails afterwards still leaves it in force.
 */
public class AuthService extends ResponseReader<SessionParams> {

   public AuthService(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected SessionParams createEmptyEntity() {
      return new SessionParams();
   }

   /**
    * Whether the password is the user's and the user is active. This server keeps no temporary
    * passwords and counts no failures; those options and the device change nothing here.
    */
   public boolean verifyPassword(SecSignID id, String password, InetAddress address, String userAgent, boolean temporary,
         boolean checkStatus, boolean countFailure, boolean resetFailures, Object device, Connection con)
         throws UserIdNotFoundException {
      try (PreparedStatement st = con.prepareStatement("SELECT Password FROM SecSignID WHERE SecSignIDId = ?")) {
         st.setLong(1, id.getId());
         try (ResultSet rs = st.executeQuery()) {
            if (!rs.next()) {
               throw new UserIdNotFoundException("No SecSign ID " + id.getUserName());
            }
            boolean passes = password != null && SessionContext.verifyPassword(password, rs.getString(1))
                  && (!checkStatus || getUserStatus(id, con) == 1);
            Logger.info("Password check of " + id.getUserName() + " from " + address + " (" + userAgent + "): " + passes);
            return passes;
         }
      } catch (SQLException e) {
         throw new IllegalStateException("Cannot check the password of " + id.getUserName(), e);
      }
   }

   /** The user's status type (1 active, 2 locked...); 1 when none is stored. */
   public int getUserStatus(SecSignID id, Connection con) throws SQLException {
      UserStatus status = new UserStatusDao(getAppContext(), getOptions()).getStatus(id.getUserId(), con);
      return status == null || status.getUserStatusTypeId() == null ? 1 : status.getUserStatusTypeId().intValue();
   }

   /** The authentication state of the organisation's user, or null when the user is unknown or not active. */
   public IdSessionState getIdSessionState(String userName, Long orgId, Connection con) throws SQLException, DatabaseException {
      SecSignID id = new SecSignIdDao(getAppContext(), getOptions()).findByName(userName, orgId, false, con);
      if (id == null || getUserStatus(id, con) != 1) {
         return null;
      }
      SessionParams example = new SessionParams();
      example.setUserName(userName);
      example.setOrgId(orgId);
      example.setOrderBy("SessionParamsId DESC");
      for (SessionParams session : selectByExample(example, con)) {
         if (SessionParams.isOpen(session)) {
            return new IdSessionState(session);
         }
      }
      return new IdSessionState(null);
   }

   /** Opens a pending session for the user; ConflictException 2000006 while the user has an open one. */
   public SessionParams startAuthSession(String userName, Long orgId, String serviceName, String serviceAddress,
         boolean pinConfirm, AuthMessages messages, String serverId, Connection con)
         throws SQLException, DatabaseException, ConflictException {
      IdSessionState state = getIdSessionState(userName, orgId, con);
      if (state == null) {
         throw new ConflictException("SecSign ID " + userName + " is unknown or not active", 403);
      }
      if (state.getOpenSession() != null) {
         throw new ConflictException("SecSign ID " + userName + " already has an open authentication session", 2000006);
      }
      SessionParams session = new SessionParams();
      session.setUserName(userName);
      session.setOrgId(orgId);
      session.setServiceName(serviceName);
      session.setServiceAddress(serviceAddress);
      session.setState(1);
      session.setPinConfirm(pinConfirm);
      session.setMessages(messages.toString());
      session.setServerId(serverId);
      try (Connection own = getAppContext().openConnection()) {
         insert(session, own);
         own.commit();
      } catch (DaoException e) {
         throw new DatabaseException(e.getMessage(), 500, e);
      }
      return session;
   }

   /** The session's state; SQLException when there is no such session. */
   public int getState(long authSessionId, Connection con) throws SQLException {
      try {
         SessionParams session = selectById(authSessionId, con);
         if (session == null) {
            throw new SQLException("No authentication session " + authSessionId);
         }
         return session.getType();
      } catch (DatabaseException e) {
         throw new SQLException(e.getMessage(), e);
      }
   }

   /** Cancels the session (6) in whatever state it is; SQLException when there is no such session. */
   public void cancelAuthSession(long authSessionId, Object device, String serviceName, String serverId, Connection con)
         throws SQLException {
      if (!changeState(authSessionId, 6, false)) {
         throw new SQLException("No authentication session " + authSessionId);
      }
      Logger.info(serviceName + " on " + serverId + " cancelled authentication session " + authSessionId);
   }

   /** Suspends the session (5) while it is open. */
   public void suspendAuthSession(long authSessionId, Object device, String serviceName, String serverId, Connection con)
         throws SQLException {
      if (changeState(authSessionId, 5, true)) {
         Logger.info(serviceName + " on " + serverId + " suspended authentication session " + authSessionId);
      }
   }

   /** Sets the state of the session (with onlyOpen: if it is pending or fetched); false if not. */
   private boolean changeState(long authSessionId, int state, boolean onlyOpen) throws SQLException {
      try (Connection own = getAppContext().openConnection();
            PreparedStatement st = own.prepareStatement("UPDATE SessionParams SET State = ? WHERE SessionParamsId = ?"
                  + (onlyOpen ? " AND State IN (1, 7)" : ""))) {
         st.setInt(1, state);
         st.setLong(2, authSessionId);
         boolean changed = st.executeUpdate() == 1;
         own.commit();
         return changed;
      }
   }
}
