package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.UsrCntngntHistry;

/** The history of the user contingents (table UsrCntngntHistry). */
public class UsrCntngntHistryDao extends ResponseReader<UsrCntngntHistry> {

   public UsrCntngntHistryDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UsrCntngntHistry createEmptyEntity() {
      return new UsrCntngntHistry();
   }

   /** The contingent's entries, newest first: all, or those of one SecSign ID. */
   public List<UsrCntngntHistry> findHistory(Long userContingentId, Long secSignIdId, Connection conn) throws SQLException {
      UsrCntngntHistry example = new UsrCntngntHistry();
      example.setAttribute("userContingentId", userContingentId);
      example.setAttribute("secSignIdId", secSignIdId);
      example.setOrderBy("A.dateCreated DESC, A.UsrCntngntHistryId DESC");
      return selectByExample(example, conn);
   }
}
