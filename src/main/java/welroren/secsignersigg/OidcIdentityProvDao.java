/*
 * A ResponseReader for OidcIdentityProv rows; createEmptyEntity supplies blank entities to the
 * base class. findById selects by an example that holds both the id and the organisation id.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.OidcIdentityProv;

/** The external OpenID Connect identity providers. */
public class OidcIdentityProvDao extends ResponseReader<OidcIdentityProv> {

   public OidcIdentityProvDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OidcIdentityProv createEmptyEntity() {
      return new OidcIdentityProv();
   }

   /** The provider of that id in the organisation, or null. */
   public OidcIdentityProv findById(Long id, Long orgId, Connection conn) throws SQLException {
      OidcIdentityProv example = new OidcIdentityProv();
      example.setId(id);
      example.setOrgId(orgId);
      List<OidcIdentityProv> found = selectByExample(example, conn);
      // An empty result gives null. When several rows match, only the first is returned.
      return found.isEmpty() ? null : found.get(0);
   }
}
