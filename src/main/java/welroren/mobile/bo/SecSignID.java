package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A sign-in name (table SecSignID): the user (UserId) it belongs to, its organisation, its parent
 * SecSign ID (the root has id 1) and its stored password hash.
 */
public class SecSignID extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userIdId", "orgId", "userName", "parent", "language", "extGuid" };

   private Long orgId;
   private String userName;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getSecSignIdId() {
      return getId();
   }

   public Long getOrgId() {
      return orgId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   /** The sign-in name. */
   @Override
   public String getName() {
      return userName;
   }

   public Long getUserId() {
      return (Long) getAttribute("userIdId");
   }

   /** Only the parent's id is kept. */
   public void setParent(SecSignID parent) {
      setAttribute("parent", parent == null ? null : parent.getId());
   }

   /** The sign-in name (another name of getName). */
   public String getSecSignId() {
      return getName();
   }

   /** The id of the user at an external partner (who onboarded the user), or null. */
   public String getExtGuid() {
      return (String) getAttribute("extGuid");
   }

   public void setExtGuid(String extGuid) {
      setAttribute("extGuid", extGuid);
   }

   /** The language of the user's texts and mails (e.g. "de"), or null for the default. */
   public String getLocale() {
      return (String) getAttribute("language");
   }

   /** The same as getId. */
   public Long getDbId() {
      return getId();
   }

   /** The same as getUserId. */
   public Long getUserIdId() {
      return getUserId();
   }
}
