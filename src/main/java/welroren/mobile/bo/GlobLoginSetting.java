/*
 * Holds an organisation's global login choice in three fields, each with a getter and setter.
 * These are the organisation id and the ids of an OpenID Connect and a SAML identity provider.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An organisation's global login: the one OIDC or SAML identity provider its users sign in with. */
public class GlobLoginSetting extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "oidcIdentityProvId", "samlIdentityProvId" };

   private Long orgId;
   /**
    * A boxed Long, so null can stand for no OpenID Connect provider.
    */
   private Long oidcIdentityProvId;
   /**
    * Likewise boxed, so null can stand for no SAML provider.
    */
   private Long samlIdentityProvId;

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

   public Long getOidcIdentityProvId() {
      return oidcIdentityProvId;
   }

   public void setOidcIdentityProvId(Long oidcIdentityProvId) {
      this.oidcIdentityProvId = oidcIdentityProvId;
   }

   public Long getSamlIdentityProvId() {
      return samlIdentityProvId;
   }

   public void setSamlIdentityProvId(Long samlIdentityProvId) {
      this.samlIdentityProvId = samlIdentityProvId;
   }
}
