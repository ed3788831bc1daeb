/*
 * Lists the auto-groups of one identity provider within one organisation, using a query by
 * example. The reader for this comes from EntityAssigner, and the identity provider id and org id
 * are the only example attributes set.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.SamlAutoGroup;

/** The user groups the users a SAML identity provider onboards join. */
public class SamlAutoGroupService {

   private final ResponseReader<SamlAutoGroup> reader;

   public SamlAutoGroupService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, SamlAutoGroup.class);
   }

   /**
    * Each call builds a fresh example entity, so nothing is shared between lookups.
    */
   public List<SamlAutoGroup> findAutoGroups(Long identityProviderId, Long orgId, Connection conn) throws SQLException {
      SamlAutoGroup example = new SamlAutoGroup();
      example.setAttribute("samlIdentityProvId", identityProviderId);
      example.setAttribute("orgId", orgId);
      return reader.selectByExample(example, conn);
   }
}
