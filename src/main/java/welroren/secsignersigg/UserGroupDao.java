package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The user groups of the organisations (tables UserGroup, UserGroupMember). */
public class UserGroupDao {

   /** The id of the organisation's group of that name, or null. */
   public Long getGroupIdByName(String name, Long orgId, Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT UserGroupId FROM UserGroup WHERE Name = ? AND OrgId = ?")) {
         st.setString(1, name);
         st.setObject(2, orgId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getLong(1) : null;
         }
      }
   }

   /** Whether the user of the SecSign ID is a member of the group. */
   public boolean isMember(Long secSignIdId, Long groupId, Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT 1 FROM UserGroupMember m JOIN SecSignID s"
            + " ON s.UserIdId = m.UserIdId WHERE s.SecSignIDId = ? AND m.UserGroupId = ?")) {
         st.setObject(1, secSignIdId);
         st.setObject(2, groupId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next();
         }
      }
   }
}
