/*
 * Stores the fields of permalink configurations through the ResponseReader base. Reads and deletes
 * use an example row with the configuration id and ordering set. saveItems only inserts and never
 * calls deleteByPermalinkConfId, so fields already stored for a configuration stay unless they are
 * deleted first.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.PermalinkConfItem;

/** The fields of the permalink configurations (table PermalinkConfItem). */
public class PermalinkConfItemDao extends ResponseReader<PermalinkConfItem> {

   public PermalinkConfItemDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected PermalinkConfItem createEmptyEntity() {
      return new PermalinkConfItem();
   }

   /**
    * The same example drives both the select and the delete. The ordering is set to
    * PermalinkConfItemId, so found items come back in that order.
    */
   private static PermalinkConfItem ofConf(Long permalinkConfId) {
      PermalinkConfItem example = new PermalinkConfItem();
      example.setPermalinkConfId(permalinkConfId);
      example.setOrderBy("A.PermalinkConfItemId");
      return example;
   }

   public List<PermalinkConfItem> findByPermalinkConfId(Long permalinkConfId, Connection conn) throws SQLException {
      return selectByExample(ofConf(permalinkConfId), conn);
   }

   public long deleteByPermalinkConfId(Long permalinkConfId, Connection conn) throws DatabaseException, SQLException {
      return deleteByExample(ofConf(permalinkConfId), conn);
   }

   public void saveItems(List<PermalinkConfItem> items, Connection conn) throws DaoException, SQLException {
      insertAll(items, conn);
   }
}
