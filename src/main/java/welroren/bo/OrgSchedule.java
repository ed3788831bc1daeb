/*
 * Records whether a named periodic task is enabled for an organisation, with fields for the
 * organisation id, the task name and the flag, and three attribute names for the base class.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A schedule (a periodic task by name) of an organisation and whether it is enabled. */
public class OrgSchedule extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "enabled" };

   private Long orgId;
   private String name;
   /**
    * Boxed, so the flag may also be null.
    */
   private Boolean enabled;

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

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setEnabled(Boolean enabled) {
      this.enabled = enabled;
   }
}
