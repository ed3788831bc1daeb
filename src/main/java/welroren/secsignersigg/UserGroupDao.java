package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import welroren.user.bo.UserGroup;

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

   /**
    * The groups the user is a member of (allOfOrg: all groups of the user's organisation),
    * sorted by name if sorted is set.
    */
   public List<UserGroup> getUserGroups(Long userIdId, boolean allOfOrg, boolean sorted, Connection conn) throws SQLException {
      List<UserGroup> groups = new ArrayList<>();
      String sql = allOfOrg ? "SELECT g.UserGroupId, g.OrgId, g.Name FROM UserGroup g JOIN UserId u ON u.OrgId = g.OrgId WHERE u.UserIdId = ?"
            : "SELECT g.UserGroupId, g.OrgId, g.Name FROM UserGroup g JOIN UserGroupMember m ON m.UserGroupId = g.UserGroupId"
                  + " WHERE m.UserIdId = ?";
      try (PreparedStatement st = conn.prepareStatement(sql + (sorted ? " ORDER BY g.Name" : ""))) {
         st.setObject(1, userIdId);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               UserGroup group = new UserGroup();
               group.setId(rs.getLong(1));
               group.setOrgId(rs.getLong(2));
               group.setName(rs.getString(3));
               groups.add(group);
            }
         }
      }
      return groups;
   }
}
