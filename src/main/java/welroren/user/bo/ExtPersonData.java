package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A datum about a user from an external partner (table ExtPersonData), by type, e.g. 14: the
 * person id (subject identifier) at the partner, of the user's organisation (orgId).
 */
public class ExtPersonData extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userIdId", "orgId", "dataTypeId", "content" };

   private Long userIdId;
   private Long orgId;
   private Long dataTypeId;
   private String content;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getUserIdId() {
      return userIdId;
   }

   public void setUserIdId(Long userIdId) {
      this.userIdId = userIdId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   public void setDataTypeId(Long dataTypeId) {
      this.dataTypeId = dataTypeId;
   }

   public String getContent() {
      return content;
   }

   public void setContent(String content) {
      this.content = content;
   }
}
