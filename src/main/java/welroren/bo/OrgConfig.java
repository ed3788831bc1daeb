package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * The settings of an organisation's dashboard and login pages (table OrgConfig, one row per
 * organisation): its base URL, service name, the name of its users, title, logo and colours.
 */
public class OrgConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "baseUrl", "serviceName", "userEntityName", "title",
         "logoUrl", "primaryColor", "secondaryColor" };

   private Long orgId;
   private String baseUrl;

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

   public String getBaseUrl() {
      return baseUrl;
   }

   public void setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
   }
}
