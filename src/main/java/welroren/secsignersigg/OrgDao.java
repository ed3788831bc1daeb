package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The organisations (table Org): each may belong to a tenant, the organisation that manages it. */
public final class OrgDao {

   private OrgDao() {
   }

   public static boolean exists(Long orgId, Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT 1 FROM Org WHERE OrgId = ?")) {
         st.setObject(1, orgId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next();
         }
      }
   }

   /** The tenant organisation of the organisation, or null when it has none. */
   public static Long getOrgId(Long orgId, Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT TenantId FROM Org WHERE OrgId = ?")) {
         st.setObject(1, orgId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next() ? (Long) rs.getObject(1, Long.class) : null;
         }
      }
   }
}
