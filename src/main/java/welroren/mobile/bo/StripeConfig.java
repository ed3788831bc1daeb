package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * An organisation's Stripe account (table StripeConfig): the API's base URL (normally
 * https://api.stripe.com) and the secret key the calls authenticate with.
 */
public class StripeConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "apiUrl", "secretKey" };

   private Long orgId;
   private String apiUrl;
   private String secretKey;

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

   public String getApiUrl() {
      return apiUrl;
   }

   public String getSecretKey() {
      return secretKey;
   }
}
