package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The organisations (table Org): each may belong to a tenant, the organisation that manages it. */
public final class OrgDao {

   public OrgDao() {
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

   /** The ids of all organisations. */
   public static Long[] getOrgIds(Connection conn) throws SQLException {
      java.util.List<Long> ids = new java.util.ArrayList<>();
      try (PreparedStatement st = conn.prepareStatement("SELECT OrgId FROM Org ORDER BY OrgId");
            ResultSet rs = st.executeQuery()) {
         while (rs.next()) {
            ids.add(rs.getLong(1));
         }
      }
      return ids.toArray(new Long[0]);
   }

   /** The organisation, its tenant, the tenant's tenant and so on up (each once). */
   public static java.util.List<Long> getOrgChain(Long orgId, Connection conn) throws SQLException {
      java.util.List<Long> chain = new java.util.ArrayList<>();
      for (Long org = orgId; org != null && !chain.contains(org); org = getOrgId(org, conn)) {
         chain.add(org);
      }
      return chain;
   }
}
