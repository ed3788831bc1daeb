/*
 * Reads and removes users of the UserId table. getEmail and checkUserAccess use the generic reader
 * (selectById, countByExample) and wrap any SQLException in a DatabaseException. deleteBySelector
 * runs its own statements and wraps failures in a DaoException.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.user.bo.UserId;

/** Reads the users (table UserId). */
public class UserDao extends ResponseReader<UserId> {

   public UserDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UserId createEmptyEntity() {
      return new UserId();
   }

   /** The user's e-mail address (null if none is stored). */
   public String getEmail(Long userId, Connection conn) throws DatabaseException {
      try {
         UserId user = selectById(userId, conn);
         if (user == null) {
            // A missing user becomes a DatabaseException with code 404 and not a null result, so a
            // null return means the row exists but has no e-mail attribute.
            throw new DatabaseException("UserId with ID " + userId + " not found", 404, null);
         }
         return (String) user.getAttribute("email");
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read the e-mail of user " + userId + ": " + e, e);
      }
   }

   /** Whether the user belongs to the organisation. */
   public boolean checkUserAccess(Long userId, int orgId, Connection conn) throws DatabaseException {
      UserId example = new UserId();
      example.setId(userId);
      // Both the id and the organisation must match: user 5 in organisation 3 gives true for orgId
      // 3 and false for any other.
      example.setAttribute("orgId", (long) orgId);
      try {
         return countByExample(example, conn) > 0;
      } catch (SQLException e) {
         throw new DatabaseException("Cannot check the access of user " + userId + ": " + e, e);
      }
   }

   /** Deletes the selected user with the status and group memberships that refer to it. */
   public void deleteBySelector(UserIdSelector selector, Connection conn) throws DaoException {
      try {
         // The status and membership rows that refer to the user are deleted before the user row
         // itself. All three statements run on the caller's connection, one prepared statement
         // each.
         for (String sql : new String[] { "DELETE FROM UserStatus WHERE UserIdId = ?",
               "DELETE FROM UserGroupMember WHERE UserIdId = ?", "DELETE FROM UserId WHERE UserIdId = ?" }) {
            try (java.sql.PreparedStatement st = conn.prepareStatement(sql)) {
               st.setLong(1, selector.getUserId());
               st.executeUpdate();
            }
         }
      } catch (SQLException e) {
         throw new DaoException("Cannot delete user " + selector.getUserId() + ": " + e.getMessage(), e);
      }
   }
}
