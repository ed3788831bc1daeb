package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A user group that users a SAML identity provider onboards join. */
public class SamlAutoGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "samlIdentityProvId", "orgId", "groupId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getGroupId() {
      return (Long) getAttribute("groupId");
   }
}
