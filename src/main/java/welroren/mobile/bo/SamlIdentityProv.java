package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * An external SAML identity provider that the server (as service provider) sends its users to:
 * its single sign-on URL (the AuthnRequest's destination), metadata and logout URLs, the issuer
 * (this server's entity id towards it) and audience, and the attribute that names the user
 * (empty: the NameID).
 */
public class SamlIdentityProv extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "serviceUrl", "metadataUrl", "logoutUrl",
         "usernameAttribute", "relayStateEnabled", "issuer", "audience" };

   private Long orgId;
   private String serviceUrl;
   private String metadataUrl;
   private String logoutUrl;
   private String usernameAttribute;
   private Boolean relayStateEnabled;
   private String issuer;
   private String audience;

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

   public String getServiceUrl() {
      return serviceUrl;
   }

   public void setServiceUrl(String serviceUrl) {
      this.serviceUrl = serviceUrl;
   }

   /** The AuthnRequest's destination: the single sign-on URL. */
   public String getDestination() {
      return getServiceUrl();
   }

   public String getMetadataUrl() {
      return metadataUrl;
   }

   public String getLogoutUrl() {
      return logoutUrl;
   }

   public String getUsernameAttribute() {
      return usernameAttribute;
   }

   public boolean isRelayStateEnabled() {
      return Boolean.TRUE.equals(relayStateEnabled);
   }

   public String getIssuer() {
      return issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public String getAudience() {
      return audience;
   }
}
