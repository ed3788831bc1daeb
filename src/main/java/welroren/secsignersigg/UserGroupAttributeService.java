/*
 * Collects named attributes of a user's groups with one SQL join from UserGroupAttribute to
 * UserGroupMember. The constructor keeps nothing, so the service holds no state and each call
 * works only on the connection it is given.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import welroren.user.bo.UserGroupAttribute;

/** The attributes of the user groups a user is in. */
public class UserGroupAttributeService {

   public UserGroupAttributeService(AppContext appContext, ReaderOptions options) {
   }

   /** The attributes of that name of the user's groups. */
   public List<UserGroupAttribute> findAttributes(Long userIdId, String name, Connection conn) throws SQLException {
      List<UserGroupAttribute> found = new ArrayList<>();
      // A user in several groups gets one attribute for each group that has that name, so the list
      // may hold several entries with different values. When nothing matches, the list is empty.
      try (PreparedStatement st = conn.prepareStatement("SELECT a.UserGroupId, a.attributeValue FROM UserGroupAttribute a"
            + " JOIN UserGroupMember m ON m.UserGroupId = a.UserGroupId WHERE m.UserIdId = ? AND a.name = ?")) {
         st.setObject(1, userIdId);
         st.setString(2, name);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               UserGroupAttribute attribute = new UserGroupAttribute();
               attribute.setAttribute("userGroupId", rs.getLong(1));
               attribute.setAttribute("name", name);
               attribute.setAttribute("attributeValue", rs.getString(2));
               found.add(attribute);
            }
         }
      }
      return found;
   }
}
