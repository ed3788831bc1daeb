/*
 * Reads workflow action types through the generic reader. Its only own part is createEmptyEntity,
 * which supplies the blank WorkflActionType the reader fills.
 */
package welroren.secsignersigg;

import welroren.workflow.bo.WorkflActionType;

/** The kinds of workflow actions (findAll). */
public class WorkflowActionTypeDao extends ResponseReader<WorkflActionType> {

   public WorkflowActionTypeDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WorkflActionType createEmptyEntity() {
      return new WorkflActionType();
   }
}
