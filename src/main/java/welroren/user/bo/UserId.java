package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A user of an organisation; the user's sign-in names (SecSignID) refer to it. */
public class UserId extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "email" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }
}
