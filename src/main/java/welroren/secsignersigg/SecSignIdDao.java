package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignID;

/** The SecSign IDs (table SecSignID). */
public class SecSignIdDao extends ResponseReader<SecSignID> {

   public SecSignIdDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected SecSignID createEmptyEntity() {
      return new SecSignID();
   }

   public SecSignID findById(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }
}
