package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;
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
      return selectById(secSignId.getUserId(), conn);
   }
}
