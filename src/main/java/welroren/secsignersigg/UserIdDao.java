/*
 * Reads users and their external person data by combining three readers: this one for UserId, a
 * SecSignIdDao created per call with the same context and options, and an anonymous ResponseReader
 * for ExtPersonData that extPersonData builds afresh on each call.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.ExtPersonData;
import welroren.user.bo.UserId;

/** The users (table UserId). */
public class UserIdDao extends ResponseReader<UserId> {

   public UserIdDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UserId createEmptyEntity() {
      return new UserId();
   }

   /** The user a SecSign ID belongs to, or null. */
   public UserId findBySecSignId(SecSignID secSignId, Connection conn) throws SQLException, DatabaseException {
      // The user id comes straight from the SecSign ID, so the SecSign ID table is not queried.
      // secSignId must not be null.
      return selectById(secSignId.getUserId(), conn);
   }

   /** The organisation's datum of the type about the user of the SecSign ID, or null. */
   public ExtPersonData getExtPersonData(String secSignId, Long orgId, long type, Connection conn) throws DaoException {
      try {
         // The false flag goes to findByName unchanged. When findByName gives null, this method
         // returns null without querying the person data.
         SecSignID id = new SecSignIdDao(getAppContext(), getOptions()).findByName(secSignId, orgId, false, conn);
         if (id == null) {
            return null;
         }
         ExtPersonData example = new ExtPersonData();
         example.setUserIdId(id.getUserId());
         example.setOrgId(orgId);
         example.setDataTypeId(type);
         List<ExtPersonData> found = extPersonData().selectByExample(example, conn);
         // Several matching rows are possible, and only the first in the reader's order is
         // returned.
         return found.isEmpty() ? null : found.get(0);
      } catch (SQLException | DatabaseException e) {
         throw new DaoException("Cannot read the data of " + secSignId + ": " + e.getMessage(), e);
      }
   }

   /** The organisation's SecSign IDs of the users whose person id (type 14) is the given one. */
   public SecSignID[] findByExtPersonId(String personId, Long orgId, Connection conn) throws SQLException {
      ExtPersonData example = new ExtPersonData();
      example.setOrgId(orgId);
      example.setDataTypeId(14L);
      example.setContent(personId);
      List<SecSignID> ids = new ArrayList<>();
      SecSignIdDao secSignIds = new SecSignIdDao(getAppContext(), getOptions());
      // Each person-data row with that content names one user, and all of that user's SecSign IDs
      // in the organisation are collected. Two users sharing a person id therefore give the IDs of
      // both.
      for (ExtPersonData data : extPersonData().selectByExample(example, conn)) {
         SecSignID user = new SecSignID();
         user.setAttribute("userIdId", data.getUserIdId());
         user.setOrgId(orgId);
         ids.addAll(secSignIds.selectByExample(user, conn));
      }
      return ids.toArray(new SecSignID[0]);
   }

   private ResponseReader<ExtPersonData> extPersonData() {
      return new ResponseReader<ExtPersonData>(getAppContext(), getOptions()) {
         @Override
         protected ExtPersonData createEmptyEntity() {
            return new ExtPersonData();
         }
      };
   }
}
