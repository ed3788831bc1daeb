/*
 * Holds, in plain fields, whether self sign-up is active for one organisation; defAttributes names
 * both fields for the base class.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The self sign-up settings of an organisation (one entry per organisation). */
public class SignUpConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "active" };

   private Long orgId;
   /**
    * A Boolean, so null (no value set) stays distinct from false.
    */
   private Boolean active;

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

   public Boolean getActive() {
      return active;
   }

   public void setActive(Boolean active) {
      this.active = active;
   }
}
