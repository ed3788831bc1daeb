/*
 * Ties a named permalink to an organisation and the workflow it starts, with plain getters and
 * setters over three fields that match the three attribute names given to the base class.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A permalink configuration of an organisation: its name and the workflow the permalink starts. */
public class PermalinkConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "workflowId" };

   private Long orgId;
   private String name;
   /**
    * Kept as a String, unlike the Long ids used elsewhere in this entity.
    */
   private String workflowId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return orgId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   /**
    * Overridden so that name access through the base class reads this field.
    */
   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   public String getWorkflowId() {
      return workflowId;
   }

   public void setWorkflowId(String workflowId) {
      this.workflowId = workflowId;
   }
}
