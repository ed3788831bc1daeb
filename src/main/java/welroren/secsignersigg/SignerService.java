package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Who holds a signer role: a role is a user group of the tenant. */
public class SignerService {

   /** Whether the user is a member of the tenant's role group. */
   public boolean isSigner(Long tenantId, Long userId, Long roleId) throws ConflictException {
      try (Connection conn = AppContext.getInstance().openConnection();
            PreparedStatement st = conn.prepareStatement("SELECT 1 FROM UserGroupMember m JOIN UserGroup g"
                  + " ON g.UserGroupId = m.UserGroupId WHERE g.OrgId = ? AND m.UserIdId = ? AND g.UserGroupId = ?")) {
         st.setObject(1, tenantId);
         st.setObject(2, userId);
         st.setObject(3, roleId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next();
         }
      } catch (SQLException e) {
         throw new ConflictException("Cannot read the signer roles of user " + userId, 500, e);
      }
   }
}
