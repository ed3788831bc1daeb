package welroren.secsignersigg;

import welroren.workflow.bo.WorkflowPreset;

/** Reads the tenants' workflow presets. */
public class PresetService extends LocatedService<WorkflowPreset> {

   @Override
   protected WorkflowPreset createEmptyEntity() {
      return new WorkflowPreset();
   }

   /** The tenant's preset of that name, or null. */
   public WorkflowPreset findByName(String name, Long tenantId) throws ConflictException {
      WorkflowPreset example = new WorkflowPreset();
      example.setName(name);
      example.setAttribute("orgId", tenantId);
      return read(conn -> ResponseReader.extractSingle(selectByExample(example, conn), "workflow preset", name, false));
   }

   /** The tenant's preset with that id, or null. */
   public WorkflowPreset findById(Long id, Long tenantId) throws ConflictException {
      return find(id, "orgId", tenantId);
   }
}
