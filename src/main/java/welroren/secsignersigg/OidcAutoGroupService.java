/*
 * Looks up OidcAutoGroup rows by example. findAutoGroups sets the provider and organisation ids on
 * an empty entity and lets the reader from EntityAssigner select the matching rows.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.OidcAutoGroup;

/** The user groups the users an OpenID Connect identity provider onboards join. */
public class OidcAutoGroupService {

   private final ResponseReader<OidcAutoGroup> reader;

   public OidcAutoGroupService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, OidcAutoGroup.class);
   }

   /**
    * identityProviderId is not checked for null; it goes into the example unchanged.
    */
   public List<OidcAutoGroup> findAutoGroups(Long identityProviderId, Long orgId, Connection conn) throws SQLException {
      OidcAutoGroup example = new OidcAutoGroup();
      example.setAttribute("oidcIdentityProvId", identityProviderId);
      example.setAttribute("orgId", orgId);
      return reader.selectByExample(example, conn);
   }
}
