package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.user.bo.UserStatus;

/** Reads and sets the users' status (a user without a stored status is active). */
public class UserStatusService {

   private final UserStatusDao dao;

   public UserStatusService(AppContext appContext, ReaderOptions options) {
      dao = new UserStatusDao(appContext, options);
   }

   public UserStatus getStatus(Connection conn, Long userIdId) throws SQLException, DatabaseException {
      UserStatus status = dao.getStatus(userIdId, conn);
      if (status == null) {
         status = new UserStatus();
         status.setUserIdId(userIdId);
         status.setUserStatusTypeId(1L);
      }
      return status;
   }

   /** Sets the user's status type (the current one is given) with the reason. */
   public void updateStatus(Connection conn, UserStatus current, long type, String reason, Long userIdId, Long changedBy)
         throws SQLException, DatabaseException, DaoException {
      Logger.info("Status of user " + userIdId + " changes from " + (current == null ? null : current.getUserStatusTypeId())
            + " to " + type + ": " + reason);
      dao.setStatus(userIdId, type, reason, conn);
   }

   /** The same as updateStatus. */
   public void setStatus(Connection conn, UserStatus current, long type, String reason, Long userIdId, Long changedBy)
         throws SQLException, DatabaseException, DaoException {
      updateStatus(conn, current, type, reason, userIdId, changedBy);
   }
}
