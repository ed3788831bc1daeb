package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welroren.mobile.bo.SamlIdentityProv;
import welroren.mobile.bo.SecSignID;

/**
 * An organisation's external SAML identity provider by name, and the SecSign IDs of its users:
 * found, created and linked to it.
 */
public class IdentityProviderLookup {

   /** A request sent to an identity provider and not yet answered. */
   public static class PendingAuthRequest {
      public final String requestId;
      public final String idpName;
      public final Long orgId;
      public final Date issueDate = new Date();
      public final boolean testLogin;

      PendingAuthRequest(String requestId, String idpName, Long orgId, boolean testLogin) {
         this.requestId = requestId;
         this.idpName = idpName;
         this.orgId = orgId;
         this.testLogin = testLogin;
      }
   }

   /** The responses of test logins by identity provider id, for its settings page. */
   private static final Map<Long, String> TEST_RESPONSES = new ConcurrentHashMap<>();

   private final Long orgId;
   private final SamlIdentityProv identityProvider;

   public IdentityProviderLookup(Long orgId, Connection connection, String name) {
      this.orgId = orgId;
      this.identityProvider = find(orgId, connection, name);
   }

   public IdentityProviderLookup(Long orgId, SecPkiConnection connection, String name) {
      this(orgId, connection.getConnection(), name);
   }

   private static SamlIdentityProv find(Long orgId, Connection connection, String name) {
      SamlIdentityProv example = new SamlIdentityProv();
      example.setOrgId(orgId);
      example.setName(name);
      try {
         List<SamlIdentityProv> found = new SamlIdentityProvDao(AppContext.getInstance(), new ReaderOptions())
               .selectByExample(example, connection);
         return found.isEmpty() ? null : found.get(0);
      } catch (SQLException e) {
         Logger.error(e, "Cannot look up the SAML identity provider " + name);
         return null;
      }
   }

   /** The identity provider, or null when the organisation has none of that name. */
   public SamlIdentityProv getIdentityProvider() {
      return identityProvider;
   }

   /** The organisation's SecSign ID of that name, or null. */
   public SecSignID findSecSignId(String name, Connection connection) throws SamlException {
      try {
         return new SecSignIdDao(AppContext.getInstance(), new ReaderOptions()).findByName(name, orgId, false, connection);
      } catch (SQLException | DatabaseException e) {
         throw new SamlException("Cannot look up the SecSign ID " + name + ": " + e.getMessage(), 6, e);
      }
   }

   /** A new user with a SecSign ID of that name in the organisation. */
   public SecSignID createSecSignId(String name, Connection connection) throws SamlException {
      try {
         return AppContext.getInstance().getSecSignIdCreator().createUser(name, orgId, connection);
      } catch (SQLException | DaoException | DatabaseException e) {
         throw new SamlException("Cannot create the SecSign ID " + name + ": " + e.getMessage(), 6, e);
      }
   }

   /** Records that the SecSign ID signed in through the identity provider, with the response's attributes. */
   public void linkSecSignId(SecSignID secSignId, SamlResponse response, Connection connection) throws SQLException {
      try (PreparedStatement st = connection.prepareStatement("MERGE INTO SamlIdpLink (secSignIdId, samlIdentityProvId,"
            + " attributes, lastLogin) KEY (secSignIdId, samlIdentityProvId) VALUES (?, ?, ?, CURRENT_TIMESTAMP)")) {
         st.setLong(1, secSignId.getId());
         st.setLong(2, identityProvider.getId());
         st.setString(3, response.getAttributesJson());
         st.executeUpdate();
      }
   }

   /**
    * Where the identity provider sends its responses for the organisation (the assertion consumer
    * URL, which a response names as its Destination).
    */
   public static String buildExpectedIssuer(Long orgId, String idpName) {
      return StringUtils.appendPath(LoginTextSetter.getBaseUrl(orgId), "SamlIdentityBrokerLogin/" + idpName)
            + (orgId == null || orgId.equals(BaseBrokerRequestHandler.getDefaultOrgId()) ? "" : "?org=" + orgId);
   }

   /** The pending request of that ID (then no longer pending), or null. */
   public static PendingAuthRequest findPendingRequest(String requestId) {
      return SamlHelper.findPendingRequest(requestId);
   }

   /** The attributes (JSON) of the identity provider's last test login, or null. */
   public static String getTestResponse(Long identityProviderId) {
      return TEST_RESPONSES.get(identityProviderId);
   }

   /** Keeps a test login's response (its attributes) for the identity provider's settings page. */
   public static void storeResponse(Long identityProviderId, SamlResponse response) {
      TEST_RESPONSES.put(identityProviderId, response.getAttributesJson());
   }
}
