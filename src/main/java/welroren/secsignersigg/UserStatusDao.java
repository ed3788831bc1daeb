/*
 * Keeps one status row per user. getStatus reads it with an example query on the user id.
 * setStatus writes it as an upsert: it tries an update first and inserts only when no row changed.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.UserStatus;

/** The users' status (table UserStatus, one row per user). */
public class UserStatusDao extends ResponseReader<UserStatus> {

   public UserStatusDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UserStatus createEmptyEntity() {
      return new UserStatus();
   }

   /** The user's status, or null when none is stored. */
   public UserStatus getStatus(Long userIdId, Connection conn) throws SQLException {
      UserStatus example = new UserStatus();
      example.setUserIdId(userIdId);
      List<UserStatus> found = selectByExample(example, conn);
      // Only the first row is used, in line with one row per user. When no row is found, the
      // result is null.
      return found.isEmpty() ? null : found.get(0);
   }

   /** Sets the user's status type and justification. */
   public void setStatus(Long userIdId, long type, String justification, Connection conn) throws SQLException, DaoException {
      UserStatus status = new UserStatus();
      status.setUserIdId(userIdId);
      status.setUserStatusTypeId(type);
      status.setJustification(justification);
      status.addNullFields("justification");
      UserStatus condition = new UserStatus();
      condition.setUserIdId(userIdId);
      // Zero updated rows means the user has no status row yet, so the same entity, which carries
      // the user id, is inserted instead.
      if (update(status, condition, conn) == 0) {
         insert(status, conn);
      }
   }
}
