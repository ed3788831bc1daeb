package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import welroren.mobile.bo.SamlIdentityProv;

/**
 * GET /rest/v1/SAMLIdentityProvider/&lt;id&gt;: one of the caller's organisation's SAML identity
 * providers and the attributes (JSON text) of its last test login (null before one), where a test login ends.
 */
public class SamlIdentityProviderPage extends AbstractPage {

   @Override
   protected Set<Integer> getAccessIds() {
      return onboardingPermissionIds;
   }

   @Override
   protected void loadData(AppContext appContext, Connection connection) throws SQLException, DatabaseException, ConflictException {
      if (!isAllowed("welroren.secsignid.rest.v1.SamlIdentityProvider.getSamlIdentityProviderDetails", appContext, connection)) {
         throw new ConflictException("Not allowed to see the SAML identity provider", 403);
      }
      SamlIdentityProv idp = new SamlIdentityProvDao(appContext, getDbContext()).findById(getLongId(0), connection);
      if (idp == null || !getOrgId().equals(idp.getOrgId())) {
         throw new ConflictException("No SAML identity provider " + getParameter(0), 404);
      }
      result.put("name", idp.getName());
      result.put("serviceUrl", idp.getServiceUrl());
      result.put("testResponse", IdentityProviderLookup.getTestResponse(idp.getId()));
   }
}
