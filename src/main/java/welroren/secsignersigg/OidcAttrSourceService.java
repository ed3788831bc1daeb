package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.OidcAttrSource;

/** The LDAP directories the users of an OpenID Connect identity provider are looked up in. */
public class OidcAttrSourceService {

   private final ResponseReader<OidcAttrSource> reader;

   public OidcAttrSourceService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, OidcAttrSource.class);
   }

   /** The provider's attribute sources (a provider without id has none to name: DaoException). */
   public List<OidcAttrSource> findAttrSources(Long identityProviderId, Long orgId, Connection conn) throws SQLException, DaoException {
      if (identityProviderId == null) {
         throw new DaoException("No identity provider to read the attribute sources of");
      }
      OidcAttrSource example = new OidcAttrSource();
      example.setAttribute("oidcIdentityProvId", identityProviderId);
      example.setAttribute("orgId", orgId);
      return reader.selectByExample(example, conn);
   }
}
