package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.workflow.bo.WorkflDocPattern;

/** Reads the document patterns. */
public class PatternLoader extends ResponseReader<WorkflDocPattern> {

   public PatternLoader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WorkflDocPattern createEmptyEntity() {
      return new WorkflDocPattern();
   }

   /** The pattern with that id, whatever its type, or null. */
   public WorkflDocPattern findByIdWithoutTypeCheck(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }
}
