/*
 * Lists the attribute sources of one identity provider within one organisation, using a query by
 * example. The reader for this comes from EntityAssigner, and only the two attributes set on the
 * example form the filter.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.SamlAttrSource;

/** The LDAP directories the users of a SAML identity provider are looked up in. */
public class SamlAttrSourceService {

   private final ResponseReader<SamlAttrSource> reader;

   public SamlAttrSourceService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, SamlAttrSource.class);
   }

   /**
    * Either id may be null; how the reader treats a null example attribute decides what matches.
    */
   public List<SamlAttrSource> findAttrSources(Long identityProviderId, Long orgId, Connection conn) throws SQLException {
      SamlAttrSource example = new SamlAttrSource();
      example.setAttribute("samlIdentityProvId", identityProviderId);
      example.setAttribute("orgId", orgId);
      return reader.selectByExample(example, conn);
   }
}
