/*
 * Writes each use of a SecSign ID as a row of SecSignIDUse through a reader made for that type.
 * record and insert both write on the connection the caller passes in.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SecSignIDUse;

/** The users' login history (table SecSignIDUse). */
public class LoginHistoryService {

   private final ResponseReader<SecSignIDUse> reader;

   public LoginHistoryService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, SecSignIDUse.class);
   }

   public void record(SecSignIDUse use, Connection conn) throws DaoException, DatabaseException, SQLException {
      reader.insert(use, conn);
   }

   /** The same as record. */
   public void insert(SecSignIDUse use, Connection conn) throws DaoException, DatabaseException, SQLException {
      record(use, conn);
   }
}
