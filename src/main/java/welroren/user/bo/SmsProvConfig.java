/*
 * Holds an organisation's id and its webSmsMaxSmsPerMsg limit in plain fields, which defAttributes
 * names for the base class.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The SMS provider settings of an organisation. */
public class SmsProvConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "webSmsMaxSmsPerMsg" };

   private Long orgId;
   /**
    * A Long, so an unset limit is null rather than 0.
    */
   private Long webSmsMaxSmsPerMsg;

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

   public Long getWebSmsMaxSmsPerMsg() {
      return webSmsMaxSmsPerMsg;
   }

   public void setWebSmsMaxSmsPerMsg(Long webSmsMaxSmsPerMsg) {
      this.webSmsMaxSmsPerMsg = webSmsMaxSmsPerMsg;
   }
}
