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

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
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

   public void setClientId(String clientId) {
      this.clientId = clientId;
   }

   public String getClientSecret() {
      return clientSecret;
   }

   public void setClientSecret(String clientSecret) {
      this.clientSecret = clientSecret;
   }

   public String getUsernameClaim() {
      return usernameClaim;
   }

   public void setUsernameClaim(String usernameClaim) {
      this.usernameClaim = usernameClaim;
   }

   public String getRequiredGroup() {
      return requiredGroup;
   }

   public void setRequiredGroup(String requiredGroup) {
      this.requiredGroup = requiredGroup;
   }

   public boolean isAzureAd() {
      return Boolean.TRUE.equals(azureAd);
   }

   public void setAzureAd(Boolean azureAd) {
      this.azureAd = azureAd;
   }

   public String getTenantId() {
      return tenantId;
   }

   public void setTenantId(String tenantId) {
      this.tenantId = tenantId;
   }

   public Boolean getAutoOnboarding() {
      return autoOnboarding;
   }

   public void setAutoOnboarding(Boolean autoOnboarding) {
      this.autoOnboarding = autoOnboarding;
   }

   public String getUrlAfterLogin() {
      return urlAfterLogin;
   }

   public void setUrlAfterLogin(String urlAfterLogin) {
      this.urlAfterLogin = urlAfterLogin;
   }
}
