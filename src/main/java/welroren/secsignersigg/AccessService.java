package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/** Which organisations' data a user may reach. */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class AccessService {

   @Inject
   private Connection connection;

   /** The user's organisation and the organisations whose tenant it is. */
   public Set<Long> getAllowedIds(Long orgId, Long userIdId) throws DatabaseException {
      Set<Long> ids = new LinkedHashSet<>();
      ids.add(orgId);
      try {
         for (Long id : OrgDao.getOrgIds(connection)) {
            if (orgId.equals(OrgDao.getOrgId(id, connection))) {
               ids.add(id);
            }
         }
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read the organisations of tenant " + orgId, e);
      }
      return ids;
   }
}
