package welroren.secsignersigg;

import welroren.workflow.bo.WorkflowTemplate;

/** Reads the workflow templates. */
public class TemplateService extends LocatedService<WorkflowTemplate> {

   @Override
   protected WorkflowTemplate createEmptyEntity() {
      return new WorkflowTemplate();
   }

   /** The tenant's template with that id, or null. */
   public WorkflowTemplate findById(Long id, Long tenantId) throws ConflictException {
      return find(id, "tenantId", tenantId);
   }
}
