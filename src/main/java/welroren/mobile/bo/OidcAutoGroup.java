package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A user group that users an OpenID Connect identity provider onboards join. */
public class OidcAutoGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "oidcIdentityProvId", "orgId", "userGroupId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getUserGroupId() {
      return (Long) getAttribute("userGroupId");
   }
}
