package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.workflow.bo.PermalinkConf;

/** The permalink configurations (table PermalinkConf). */
public class PermalinkConfDao {

   private final ResponseReader<PermalinkConf> reader;

   public PermalinkConfDao(AppContext appContext, ReaderOptions options) {
      reader = new ResponseReader<PermalinkConf>(appContext, options) {
         @Override
         protected PermalinkConf createEmptyEntity() {
            return new PermalinkConf();
         }
      };
   }

   /** The id of the workflow the configuration starts, or null if it has none or is not stored. */
   public String findWorkflowId(Long permalinkConfId, Connection conn)
         throws SQLException, DatabaseException, ConflictException {
      if (permalinkConfId == null) {
         throw new ConflictException("No permalink config id given", 400);
      }
      PermalinkConf conf = reader.selectById(permalinkConfId, conn);
      return conf == null ? null : conf.getWorkflowId();
   }

   /** Inserts the configuration and sets its id; a name taken in the organisation gives 409. */
   public void insert(PermalinkConf conf, Connection conn) throws DatabaseException, SQLException, DaoException {
      try {
         reader.insert(conf, conn);
      } catch (SQLException e) {
         if (reader.isDuplicateEntry(e)) {
            throw new DatabaseException("Permalink config '" + conf.getName() + "' exists already", 409, e);
         }
         throw e;
      }
   }

   /** Sets the values in the configurations that match the condition; none matching gives 404. */
   public long update(PermalinkConf values, PermalinkConf condition, Connection conn)
         throws DatabaseException, SQLException, DaoException {
      long count = reader.update(values, condition, conn);
      if (count == 0) {
         throw new DatabaseException("Permalink config with ID '" + condition.getId() + "' not found", 404, null);
      }
      return count;
   }
}
