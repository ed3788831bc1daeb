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

   public Long getOidcClientId() {
      return (Long) getAttribute("oidcClientId");
   }

   public void setOidcClientId(Long oidcClientId) {
      setAttribute("oidcClientId", oidcClientId);
   }

   public Long getOidcTokenAttribId() {
      return (Long) getAttribute("oidcTokenAttribId");
   }

   public void setOidcTokenAttribId(Long oidcTokenAttribId) {
      setAttribute("oidcTokenAttribId", oidcTokenAttribId);
   }
}
