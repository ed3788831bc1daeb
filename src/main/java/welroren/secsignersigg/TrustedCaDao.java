/*
 * Reads TrustedCA rows through the generic ResponseReader, which fills the blank entities that
 * createEmptyEntity supplies; listByOrgId queries by an example carrying only the organisation id.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.secpki.bo.TrustedCA;

/** The trust centers the organisations know (table TrustedCA). */
public class TrustedCaDao extends ResponseReader<TrustedCA> {

   public TrustedCaDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected TrustedCA createEmptyEntity() {
      return new TrustedCA();
   }

   public static List<TrustedCA> listByOrgId(Long orgId, Connection conn) throws SQLException {
      TrustedCA example = new TrustedCA();
      example.setOrgId(orgId);
      // The method is static, so it has no reader of its own and runs the query through the DAO
      // instance that DaoFactory supplies.
      return DaoFactory.getDao(TrustedCaDao.class).selectByExample(example, conn);
   }
}
