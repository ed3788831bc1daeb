/*
 * Reads external SAML identity providers through the generic ResponseReader, which receives empty
 * entities from createEmptyEntity.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SamlIdentityProv;

/** The external SAML identity providers. */
public class SamlIdentityProvDao extends ResponseReader<SamlIdentityProv> {

   public SamlIdentityProvDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected SamlIdentityProv createEmptyEntity() {
      return new SamlIdentityProv();
   }

   /**
    * Looks up a single identity provider by its id through selectById.
    */
   public SamlIdentityProv findById(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }
}
