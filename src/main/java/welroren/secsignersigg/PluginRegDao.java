package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.PluginReg;

/** The PluginReg rows of the PIN accounts (table PluginReg). */
public class PluginRegDao extends ResponseReader<PluginReg> {

   public PluginRegDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected PluginReg createEmptyEntity() {
      return new PluginReg();
   }

   /** Deletes the rows that match the example; returns their number. */
   public long delete(PluginReg example, Connection conn) throws SQLException, DatabaseException {
      return deleteByExample(example, conn);
   }
}
