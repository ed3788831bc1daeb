package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.AccessToken;

/** The AccessToken rows of the PIN accounts (table AccessToken). */
public class AccessTokenDao extends ResponseReader<AccessToken> {

   public AccessTokenDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected AccessToken createEmptyEntity() {
      return new AccessToken();
   }

   /** Deletes the rows that match the example; returns their number. */
   public long delete(AccessToken example, Connection conn) throws SQLException, DatabaseException {
      return deleteByExample(example, conn);
   }
}
