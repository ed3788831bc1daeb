package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;

/**
 * Makes a SecSign ID for a new user: the user (UserId), the SecSign ID, its ID profile and the
 * external name it is known by at the identity provider (type 11).
 */
public class SecSignIdCreator {

   private final AppContext appContext;

   SecSignIdCreator(AppContext appContext) {
      this.appContext = appContext;
   }

   public void createSecSignId(String name, String password, Long orgId, IdProfile profile, boolean missingKeepCurrencyKeys,
         byte[] publicKey, boolean resetLicense, String externalName, Long autoCreatedInOrgId, LoginEvent loginEvent,
         Connection conn) throws SecSignIdNotFoundException, SQLException {
      long userIdId;
      try (PreparedStatement st = conn.prepareStatement("INSERT INTO UserId (OrgId) VALUES (?)", new String[] { "USERIDID" })) {
         st.setObject(1, orgId);
         st.executeUpdate();
         try (ResultSet keys = st.getGeneratedKeys()) {
            keys.next();
            userIdId = keys.getLong(1);
         }
      }
      SecSignID secSignId = new SecSignID();
      secSignId.setOrgId(orgId);
      secSignId.setUserName(name);
      secSignId.setAttribute("userIdId", userIdId);
      SecSignIdDao dao = new SecSignIdDao(appContext, new ReaderOptions());
      try {
         dao.insert(secSignId, conn);
         SecSignID created = dao.findByName(name, orgId, true, conn);
         profile.setSecSignId(created);
         profile.setUserIdId(userIdId);
         new IdProfileUpdater(appContext, new ReaderOptions()).insert(profile, conn);
         if (externalName != null) {
            dao.addExternalNames(name, orgId, 11, new String[] { externalName }, conn);
         }
         Logger.info("Created SecSign ID " + name + " in org " + orgId + " after " + loginEvent);
      } catch (DaoException | DatabaseException e) {
         throw new SecSignIdNotFoundException("Cannot create the SecSign ID " + name + ": " + e.getMessage(), 10, e);
      }
   }
}
