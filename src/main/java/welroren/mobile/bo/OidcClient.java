package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A client that this server signs users in to as OpenID Connect provider. */
public class OidcClient extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "clientId", "redirectUri" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }

   public String getClientId() {
      return (String) getAttribute("clientId");
   }
}
