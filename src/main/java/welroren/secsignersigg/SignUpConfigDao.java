/*
 * Reads and deletes an organisation's sign-up settings by matching an example that carries the org
 * id. listByOrgId and deleteByOrgId work on the caller's connection, while getByOrgId opens and
 * closes a connection of its own. SQL failures become ConfigLoadException when reading and
 * ConfigWrapperException when deleting.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.SignUpConf;

/** The organisations' sign-up settings (table SignUpConf). */
public class SignUpConfigDao extends ResponseReader<SignUpConf> {

   public SignUpConfigDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected SignUpConf createEmptyEntity() {
      return new SignUpConf();
   }

   /**
    * This is the example that both the select and the delete match on; only its org id is set.
    */
   private static SignUpConf forOrg(Long orgId) {
      SignUpConf example = new SignUpConf();
      example.setOrgId(orgId);
      return example;
   }

   public static List<SignUpConf> listByOrgId(Long orgId, Connection conn) throws SQLException {
      return DaoFactory.getDao(SignUpConfigDao.class).selectByExample(forOrg(orgId), conn);
   }

   /** The organisation's stored settings (on a connection of its own), or new settings for it. */
   public static SignUpConf getByOrgId(Long orgId) {
      try (Connection conn = AppContext.getInstance().openConnection()) {
         List<SignUpConf> found = listByOrgId(orgId, conn);
         // When several rows are stored, the first one returned is used. When none are stored, the
         // result is an unsaved object that holds only the org id.
         return found.isEmpty() ? forOrg(orgId) : found.get(0);
      } catch (SQLException e) {
         throw new ConfigLoadException("Could not load the sign-up configuration of org " + orgId, e);
      }
   }

   public static void deleteByOrgId(Long orgId, Connection conn) {
      try {
         DaoFactory.getDao(SignUpConfigDao.class).deleteByExample(forOrg(orgId), conn);
      } catch (SQLException | DatabaseException e) {
         throw new ConfigWrapperException("Could not delete the sign-up configuration of org " + orgId, e);
      }
   }
}
