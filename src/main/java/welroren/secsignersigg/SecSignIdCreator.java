package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;
import welroren.user.bo.UserId;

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
      try {
         SecSignID created = createUser(name, orgId, conn);
         profile.setSecSignId(created);
         profile.setUserIdId(created.getUserId());
         new IdProfileUpdater(appContext, new ReaderOptions()).insert(profile, conn);
         if (externalName != null) {
            new SecSignIdDao(appContext, new ReaderOptions()).addExternalNames(name, orgId, 11, new String[] { externalName }, conn);
         }
         Logger.info("Created SecSign ID " + name + " in org " + orgId + " after " + loginEvent);
      } catch (DaoException | DatabaseException e) {
         throw new SecSignIdNotFoundException("Cannot create the SecSign ID " + name + ": " + e.getMessage(), 10, e);
      }
   }

   /** A new user (UserId) of the organisation with a SecSign ID of that name. */
   SecSignID createUser(String name, Long orgId, Connection conn) throws SQLException, DaoException, DatabaseException {
      UserId user = new UserId();
      user.setAttribute("orgId", orgId);
      new UserIdDao(appContext, new ReaderOptions()).insert(user, conn);
      SecSignID secSignId = new SecSignID();
      secSignId.setOrgId(orgId);
      secSignId.setUserName(name);
      secSignId.setAttribute("userIdId", user.getId());
      SecSignIdDao dao = new SecSignIdDao(appContext, new ReaderOptions());
      dao.insert(secSignId, conn);
      return dao.findByName(name, orgId, true, conn);
   }
}
