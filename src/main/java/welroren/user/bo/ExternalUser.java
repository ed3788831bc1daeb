package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A user from outside the organisation (e.g. an external signer), known by the SHA-256 of the
 * e-mail address (user name) only, and the user (UserId) made for it.
 */
public class ExternalUser extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "emailAddressSha256", "userIdId" };

   private Long orgId;
   private String emailAddressSha256;
   private Long userIdId;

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

   public String getEmailAddressSha256() {
      return emailAddressSha256;
   }

   public void setEmailAddressSha256(String emailAddressSha256) {
      this.emailAddressSha256 = emailAddressSha256;
   }

   public Long getUserIdId() {
      return userIdId;
   }

   public void setUserIdId(Long userIdId) {
      this.userIdId = userIdId;
   }
}
