/*
 * Reads WorkflProtConf entities through LocatedService; findById looks one up by id alone, passing
 * no attribute filter to find.
 */
package welroren.secsignersigg;

import welroren.workflow.bo.WorkflProtConf;

/** Reads the workflow protocol settings. */
public class ProtConfService extends LocatedService<WorkflProtConf> {

   @Override
   protected WorkflProtConf createEmptyEntity() {
      return new WorkflProtConf();
   }

   public WorkflProtConf findById(Long id) throws ConflictException {
      return find(id, null, null);
   }
}
