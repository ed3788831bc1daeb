/*
 * Finds workflow templates by example through the generic reader. createEmptyEntity supplies the
 * blank entity, and findMatching hands the caller's example to selectByExample.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.WorkflowTemplate;

/** The workflow templates. */
public class WorkflowTemplateDao extends ResponseReader<WorkflowTemplate> {

   public WorkflowTemplateDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WorkflowTemplate createEmptyEntity() {
      return new WorkflowTemplate();
   }

   /** The templates that match the example. */
   public List<WorkflowTemplate> findMatching(WorkflowTemplate example, Connection conn) throws SQLException {
      // The caller's example is passed as given, so the attributes set on it decide the filter.
      return selectByExample(example, conn);
   }
}
