package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Links a SAML service provider to a user group whose members may use it. */
public class SamlSPUserGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "samlServiceProvId", "userGroupId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setSamlServiceProvId(Long samlServiceProvId) {
      setAttribute("samlServiceProvId", samlServiceProvId);
   }

   public Long getUserGroupId() {
      return (Long) getAttribute("userGroupId");
   }
}
