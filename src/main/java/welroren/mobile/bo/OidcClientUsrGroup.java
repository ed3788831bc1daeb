package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Links an OpenID Connect client to a user group whose members may use it. */
public class OidcClientUsrGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "oidcClientId", "userGroupId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setOidcClientId(Long oidcClientId) {
      setAttribute("oidcClientId", oidcClientId);
   }

   public Long getUserGroupId() {
      return (Long) getAttribute("userGroupId");
   }
}
