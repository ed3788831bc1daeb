package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * The status of a user (table UserStatus, one row per user): its type (1 active, 2 locked, 3
 * deactivated, 4 shadow, an account that only a plug-in uses) and why it was set.
 */
public class UserStatus extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userIdId", "userStatusTypeId", "justification" };
   private static final String[] TYPE_NAMES = { "active", "locked", "deactivated", "shadow" };

   private Long userStatusTypeId;
   private String justification;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getUserIdId() {
      return (Long) getAttribute("userIdId");
   }

   public void setUserIdId(Long userIdId) {
      setAttribute("userIdId", userIdId);
   }

   public Long getUserStatusTypeId() {
      return userStatusTypeId;
   }

   public void setUserStatusTypeId(Long userStatusTypeId) {
      this.userStatusTypeId = userStatusTypeId;
   }

   public String getJustification() {
      return justification;
   }

   public void setJustification(String justification) {
      this.justification = justification;
   }

   /** As the table of a nested select (the sub-select of a pattern condition). */
   public void setTableNameForNestedSelect(String tableName) {
      setTableName(tableName);
   }

   /** The columns a nested select returns: those the pattern sets. */
   public void setSelectListPattern(UserStatus pattern) {
      setAdditionalPattern(pattern);
   }

   /** The name of a status type, e.g. "locked" for 2. */
   public static String getUserStatusAsString(int type) {
      return type >= 1 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : "unknown (" + type + ")";
   }
}
