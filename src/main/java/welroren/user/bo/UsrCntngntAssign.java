package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The assignment of a user (the SecSign ID id userIdID) to a user contingent (table UsrCntngntAssign). */
public class UsrCntngntAssign extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userContingentId", "userIdID" };

   private Long userContingentId;
   private Long userIdID;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getUserContingentId() {
      return userContingentId;
   }

   public Long getUserIdID() {
      return userIdID;
   }

   public void setUserIdID(Long userIdID) {
      this.userIdID = userIdID;
   }
}
