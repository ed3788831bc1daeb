/*
 * Holds an organisation's remote signature history setting: defAttributes lists "orgId" and
 * "historyDays", and the two values sit in plain fields with getters and setters.
 */
package welroren.secpki.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The remote signature history settings of an organisation: the days the history is kept. */
public class RemSigHstryConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "historyDays" };

   private Long orgId;
   /**
    * A boxed Integer, so it stays null until a day count is set.
    */
   private Integer historyDays;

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

   public Integer getHistoryDays() {
      return historyDays;
   }

   public void setHistoryDays(Integer historyDays) {
      this.historyDays = historyDays;
   }
}
