/*
 * Describes a workflow template to the base class through seven attribute names. Its fields are
 * filled through setters, and none of them has a getter here.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A workflow template of a tenant: its creator, its preset, and whether it is shared, deleted or active. */
public class WorkflowTemplate extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "tenantId", "creatorId", "presetId", "shared", "deleted", "active", "name" };

   /**
    * Named tenantId, whereas the other entities here call the organisation orgId.
    */
   private Long tenantId;
   private Long creatorId;
   private Long presetId;
   /**
    * The three flags are boxed, so a template built without calling their setters holds null, not
    * false.
    */
   private Boolean shared;
   private Boolean deleted;
   private Boolean active;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setTenantId(Long tenantId) {
      this.tenantId = tenantId;
   }

   public void setCreatorId(Long creatorId) {
      this.creatorId = creatorId;
   }

   public void setPresetId(Long presetId) {
      this.presetId = presetId;
   }

   public void setShared(Boolean shared) {
      this.shared = shared;
   }

   public void setDeleted(Boolean deleted) {
      this.deleted = deleted;
   }

   public void setActive(Boolean active) {
      this.active = active;
   }
}
