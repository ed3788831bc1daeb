package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A user group of an organisation (table UserGroup); its members and permissions are in UserGroupMember/-Permission. */
public class UserGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   private Long orgId;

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
}
