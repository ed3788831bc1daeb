/*
 * Holds an organisation's day counts for deleting and locking inactive users and pruning
 * histories, in plain fields. defAttributes names them for the base class in the same order.
 * delExtUserAftrIna, dltUsageHistOlder and dltTransHistOlder have getters but no setters here.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The user settings of an organisation; the day counts after which inactive users are deleted or locked and histories pruned (null or 0: never). */
public class UserConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "delProfileAftrIna", "delExtUserAftrIna", "lockAfterInactive", "dltUsageHistOlder", "dltTransHistOlder" };

   private Long orgId;
   /**
    * Integer rather than int, so an unset value is null; both null and 0 mean never.
    */
   private Integer delProfileAftrIna;
   private Integer delExtUserAftrIna;
   private Integer lockAfterInactive;
   private Integer dltUsageHistOlder;
   private Integer dltTransHistOlder;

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

   public Integer getDelProfileAftrIna() {
      return delProfileAftrIna;
   }

   public void setDelProfileAftrIna(Integer delProfileAftrIna) {
      this.delProfileAftrIna = delProfileAftrIna;
   }

   public Integer getDelExtUserAftrIna() {
      return delExtUserAftrIna;
   }

   public Integer getLockAfterInactive() {
      return lockAfterInactive;
   }

   public void setLockAfterInactive(Integer lockAfterInactive) {
      this.lockAfterInactive = lockAfterInactive;
   }

   public Integer getDltUsageHistOlder() {
      return dltUsageHistOlder;
   }

   public Integer getDltTransHistOlder() {
      return dltTransHistOlder;
   }

}
