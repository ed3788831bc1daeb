package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * An external OpenID Connect identity provider: its issuer, the client credentials, the claim that
 * names the user, the group a user must be in, Azure AD details, whether unknown users are
 * onboarded automatically, and where a user goes after login.
 */
public class OidcIdentityProv extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "displayName", "issuer", "clientId",
         "clientSecret", "usernameClaim", "requiredGroup", "azureAd", "tenantId", "autoOnboarding", "urlAfterLogin" };

   private Long orgId;
   private String displayName;
   private String issuer;
   private String clientId;
   private String clientSecret;
   private String usernameClaim;
   private String requiredGroup;
   private Boolean azureAd;
   private String tenantId;
   private Boolean autoOnboarding;
   private String urlAfterLogin;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getProviderId() {
      return getEntityId();
   }

   public Long getOrgId() {
      return orgId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   public String getDisplayName() {
      return displayName;
   }

   public String getIssuer() {
      return issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public String getClientId() {
      return clientId;
   }

   public String getClientSecret() {
      return clientSecret;
   }

   public String getUsernameClaim() {
      return usernameClaim;
   }

   public String getRequiredGroup() {
      return requiredGroup;
   }

   public boolean isAzureAd() {
      return Boolean.TRUE.equals(azureAd);
   }

   public String getTenantId() {
      return tenantId;
   }

   public Boolean getAutoOnboarding() {
      return autoOnboarding;
   }

   public String getUrlAfterLogin() {
      return urlAfterLogin;
   }
}
