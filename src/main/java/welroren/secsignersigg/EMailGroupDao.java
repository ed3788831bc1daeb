/*
 * Reads EMailGroup rows through ResponseReader, which does the selecting; this subclass only
 * supplies the blank entity the reader builds its results from.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.bo.EMailGroup;

/** The rows of table EMailGroup. */
public class EMailGroupDao extends ResponseReader<EMailGroup> {

   public EMailGroupDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected EMailGroup createEmptyEntity() {
      return new EMailGroup();
   }

   /**
    * Passes the example straight to selectByExample on the caller's connection.
    */
   public List<EMailGroup> find(EMailGroup example, Connection conn) throws SQLException {
      return selectByExample(example, conn);
   }
}
