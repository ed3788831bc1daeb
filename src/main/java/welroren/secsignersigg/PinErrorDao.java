package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.pintan.bo.PinError;

/** The PinError rows of the PIN accounts (table PinError). */
public class PinErrorDao extends ResponseReader<PinError> {

   public PinErrorDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected PinError createEmptyEntity() {
      return new PinError();
   }

   /** Deletes the rows that match the example; returns their number. */
   public long delete(PinError example, Connection conn) throws SQLException, DatabaseException {
      return deleteByExample(example, conn);
   }
}
