package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The users' memberships in the user groups of their organisation. */
public class UserGroupMembershipService {

   public UserGroupMembershipService(AppContext appContext, ReaderOptions options) {
   }

   /** Adds the user to each named group of the user's organisation that the user is not in yet. */
   public void updateMembership(Connection conn, UserGroupUpdate update) throws SQLException {
      for (String name : update.getGroupNames()) {
         if (name == null) {
            continue;
         }
         try (PreparedStatement st = conn.prepareStatement("INSERT INTO UserGroupMember (UserGroupId, UserIdId)"
               + " SELECT g.UserGroupId, u.UserIdId FROM UserGroup g JOIN UserId u ON u.OrgId = g.OrgId"
               + " WHERE g.Name = ? AND u.UserIdId = ? AND NOT EXISTS (SELECT 1 FROM UserGroupMember m"
               + " WHERE m.UserGroupId = g.UserGroupId AND m.UserIdId = u.UserIdId)")) {
            st.setString(1, name);
            st.setLong(2, update.getUserId());
            st.executeUpdate();
         }
      }
   }

   /** The same as updateMembership. */
   public void updateMemberships(Connection conn, UserGroupUpdate update) throws SQLException {
      updateMembership(conn, update);
   }
}
