package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A named preset of a tenant, which groups workflow templates. */
public class WorkflowPreset extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   private Long orgId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
