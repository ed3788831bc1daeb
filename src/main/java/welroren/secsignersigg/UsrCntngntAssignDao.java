package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.UsrCntngntAssign;

/** The assignments of users to user contingents (table UsrCntngntAssign). */
public class UsrCntngntAssignDao extends ResponseReader<UsrCntngntAssign> {

   public UsrCntngntAssignDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UsrCntngntAssign createEmptyEntity() {
      return new UsrCntngntAssign();
   }

   /** The assignment of the user (a SecSign ID id), or null. */
   public UsrCntngntAssign findByUserId(Long secSignIdId, Connection conn) throws SQLException {
      UsrCntngntAssign example = new UsrCntngntAssign();
      example.setUserIdID(secSignIdId);
      List<UsrCntngntAssign> found = selectByExample(example, conn);
      return found.isEmpty() ? null : found.get(0);
   }
}
