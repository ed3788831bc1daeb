package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.SecSignID;
import welroren.mobile.bo.SecSignIDUse;
import welroren.mobile.bo.SecSignIdExtName;
import welroren.user.bo.UserId;

/** The sign-in names (table SecSignID). */
public class SecSignIdDao extends ResponseReader<SecSignID> {

   /** The error code of a DatabaseException for a SecSign ID that is not found. */
   public static final int NOT_FOUND = 2;

   public SecSignIdDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected SecSignID createEmptyEntity() {
      return new SecSignID();
   }

   /**
    * The organisation's SecSign ID of that name from the database; none gives null, or a
    * DatabaseException with the code NOT_FOUND if mandatory.
    */
   public SecSignID loadByName(String username, Long orgId, boolean mandatory, Connection conn)
         throws DatabaseException, SQLException {
      SecSignID example = new SecSignID();
      example.setUserName(username);
      example.setOrgId(orgId);
      SecSignID found = extractSingle(selectByExample(example, conn), "SecSign ID", username, false);
      if (found == null && mandatory) {
         throw new DatabaseException("SecSign ID '" + username + "' not found in org " + orgId, NOT_FOUND, null);
      }
      return found;
   }

   public SecSignID findByName(String username, Long orgId, boolean mandatory, Connection conn)
         throws DatabaseException, SQLException {
      return loadByName(username, orgId, mandatory, conn);
   }

   public SecSignID findById(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }

   /** The organisation's SecSign IDs of the external user id. */
   public SecSignID[] findByExtGuid(String extGuid, Long orgId, Connection conn) throws SQLException {
      SecSignID example = new SecSignID();
      example.setExtGuid(extGuid);
      example.setOrgId(orgId);
      return selectByExample(example, conn).toArray(new SecSignID[0]);
   }

   /** The organisation's SecSign IDs that carry the external name (of any type). */
   public SecSignID[] findByExternalName(String externalName, Long orgId, Connection conn) throws DatabaseException {
      SecSignID example = new SecSignID();
      example.setOrgId(orgId);
      try {
         example.setQbePattern("SecSignIDId", 0, externalNamePattern(externalName));
         return selectByExample(example, conn).toArray(new SecSignID[0]);
      } catch (SQLException | DaoException e) {
         throw new DatabaseException("Cannot look up the external name " + externalName, e);
      }
   }

   private static SecSignIdExtName externalNamePattern(String externalName) {
      SecSignIdExtName pattern = new SecSignIdExtName();
      pattern.setAttribute("externalName", externalName);
      SecSignIdExtName selected = new SecSignIdExtName();
      selected.setAttribute("secSignIdId", 0L);
      pattern.setAdditionalPattern(selected);
      return pattern;
   }

   /** Stores external names of a type (e.g. 21: the name an identity provider sent) for the SecSign ID. */
   public void addExternalNames(String name, Long orgId, int type, String[] externalNames, Connection conn)
         throws DaoException, DatabaseException, SQLException {
      SecSignID id = findByName(name, orgId, true, conn);
      ResponseReader<SecSignIdExtName> names = new ResponseReader<SecSignIdExtName>(getAppContext(), getOptions()) {
         @Override
         protected SecSignIdExtName createEmptyEntity() {
            return new SecSignIdExtName();
         }
      };
      for (String externalName : externalNames) {
         SecSignIdExtName row = new SecSignIdExtName();
         row.setAttribute("secSignIdId", id.getId());
         row.setAttribute("nameType", type);
         row.setAttribute("externalName", externalName);
         names.insert(row, conn);
      }
   }

   /** The id of the user (UserId) the organisation's SecSign ID belongs to. */
   public long findUserId(String name, Long orgId, Connection conn) throws DatabaseException, SQLException {
      return findByName(name, orgId, true, conn).getUserId();
   }

   /** The organisation's address that its SAML metadata names (its base URL). */
   public String buildMetadataUrl(Long orgId, String language, SecPkiConnection connection) throws SQLException {
      return LoginTextSetter.getBaseUrl(orgId);
   }

   public SecSignID findSecSignId(String username, Long orgId, boolean mandatory, Connection conn)
         throws DatabaseException, SQLException {
      return findByName(username, orgId, mandatory, conn);
   }

   /** Records a failed login of the SecSign ID (requested under the name, through the source) in the login history. */
   public void recordSession(SecSignID secSignId, String requestedName, String source, UserId userId, Connection conn)
         throws SecSignIdNotFoundException {
      if (secSignId == null) {
         throw new SecSignIdNotFoundException("No SecSign ID for the failed login of '" + requestedName + "'", 2);
      }
      SecSignIDUse use = new SecSignIDUse();
      use.setSecSignId(secSignId.getId());
      use.setSource(source);
      use.setComment("Login failed" + (userId == null ? "" : " (user " + userId.getId() + ")"));
      use.setLoginDate(new java.util.Date());
      try {
         new LoginHistoryService(getAppContext(), getOptions()).record(use, conn);
      } catch (DaoException | DatabaseException | SQLException e) {
         throw new SecSignIdNotFoundException("Cannot record the failed login of " + secSignId.getName(), 10, e);
      }
   }

   /** The same as findUserId. */
   public long findDbId(String name, Long orgId, Connection conn) throws DatabaseException, SQLException {
      return findUserId(name, orgId, conn);
   }

   /** The organisation's SecSign IDs with the external name of the type (e.g. 11: the user name at an identity provider). */
   public SecSignID[] findByAttribute(String value, int type, Long orgId, Connection conn) throws DatabaseException {
      SecSignID example = new SecSignID();
      example.setOrgId(orgId);
      SecSignIdExtName pattern = new SecSignIdExtName();
      pattern.setAttribute("externalName", value);
      pattern.setAttribute("nameType", type);
      SecSignIdExtName selected = new SecSignIdExtName();
      selected.setAttribute("secSignIdId", 0L);
      pattern.setAdditionalPattern(selected);
      try {
         example.setQbePattern("SecSignIDId", 0, pattern);
         List<SecSignID> found = selectByExample(example, conn);
         return found.isEmpty() ? null : found.toArray(new SecSignID[0]);
      } catch (SQLException | DaoException e) {
         throw new DatabaseException("Cannot look up the external name " + value, e);
      }
   }
}
