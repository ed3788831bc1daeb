package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Links an ID token claim to an OpenID Connect client that receives it. */
public class OidcAttrClient extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "oidcClientId", "oidcTokenAttribId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setOidcClientId(Long oidcClientId) {
      setAttribute("oidcClientId", oidcClientId);
   }

   public void setOidcTokenAttribId(Long oidcTokenAttribId) {
      setAttribute("oidcTokenAttribId", oidcTokenAttribId);
   }
}
