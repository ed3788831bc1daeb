package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;

/** The sign-in names (table SecSignID). */
public class SecSignIdDao extends ResponseReader<SecSignID> {

   /** The error code of a DatabaseException for a SecSign ID that is not found. */
   public static final int NOT_FOUND = 2;

   public SecSignIdDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected SecSignID createEmptyEntity() {
      return new SecSignID();
   }

   /**
    * The organisation's SecSign ID of that name from the database; none gives null, or a
    * DatabaseException with the code NOT_FOUND if mandatory.
    */
   public SecSignID loadByName(String username, Long orgId, boolean mandatory, Connection conn)
         throws DatabaseException, SQLException {
      SecSignID example = new SecSignID();
      example.setUserName(username);
      example.setOrgId(orgId);
      SecSignID found = extractSingle(selectByExample(example, conn), "SecSign ID", username, false);
      if (found == null && mandatory) {
         throw new DatabaseException("SecSign ID '" + username + "' not found in org " + orgId, NOT_FOUND, null);
      }
      return found;
   }

   public SecSignID findByName(String username, Long orgId, boolean mandatory, Connection conn)
         throws DatabaseException, SQLException {
      return loadByName(username, orgId, mandatory, conn);
   }

   public SecSignID findById(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }

   /** The organisation's SecSign IDs of the external user id. */
   public SecSignID[] findByExtGuid(String extGuid, Long orgId, Connection conn) throws SQLException {
      SecSignID example = new SecSignID();
      example.setExtGuid(extGuid);
      example.setOrgId(orgId);
      return selectByExample(example, conn).toArray(new SecSignID[0]);
   }
}
