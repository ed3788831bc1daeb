/*
 * Reads EMailPttrnType rows through ResponseReader, which does the selecting; this subclass only
 * supplies the blank entity results are built from.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.bo.EMailPttrnType;

/** The rows of table EMailPttrnType. */
public class EMailPttrnTypeDao extends ResponseReader<EMailPttrnType> {

   public EMailPttrnTypeDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected EMailPttrnType createEmptyEntity() {
      return new EMailPttrnType();
   }

   /**
    * Passes the example straight to selectByExample on the caller's connection.
    */
   public List<EMailPttrnType> find(EMailPttrnType example, Connection conn) throws SQLException {
      return selectByExample(example, conn);
   }
}
