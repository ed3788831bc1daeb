package welroren.workflow.bo;

import java.util.LinkedHashMap;
import java.util.Map;

import welroren.secsignersigg.LoginSettingEntity;

/** The workflow settings of an organisation: deletion, lock, flag, history, retention and archive periods, the seal, and further settings by name (extra data). */
public class WorkflowConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "deleteDays", "deleteHours", "lockDays", "flagDays", "historyDays", "historyCount", "retentionDays", "archiveDays", "archiveCount", "sealCertificate", "sealKey", "kiEnabled", "kiUrl" };

   private Long orgId;
   private int deleteDays;
   private int deleteHours;
   private int lockDays;
   private int flagDays;
   private Integer historyDays;
   private Integer historyCount;
   private Integer retentionDays;
   private Integer archiveDays;
   private Integer archiveCount;
   private byte[] sealCertificate;
   private byte[] sealKey;
   /** Whether the workflow's documents go to the KI (AI) document server, and its base URL. */
   private Boolean kiEnabled;
   private String kiUrl;
   private final transient Map<String, Object> extraData = new LinkedHashMap<>();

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

   public int getDeleteDays() {
      return deleteDays;
   }

   public void setDeleteDays(int deleteDays) {
      this.deleteDays = deleteDays;
   }

   public int getDeleteHours() {
      return deleteHours;
   }

   public void setDeleteHours(int deleteHours) {
      this.deleteHours = deleteHours;
   }

   public int getLockDays() {
      return lockDays;
   }

   public void setLockDays(int lockDays) {
      this.lockDays = lockDays;
   }

   public int getFlagDays() {
      return flagDays;
   }

   public void setFlagDays(int flagDays) {
      this.flagDays = flagDays;
   }

   public Integer getHistoryDays() {
      return historyDays;
   }

   public void setHistoryDays(Integer historyDays) {
      this.historyDays = historyDays;
   }

   public Integer getHistoryCount() {
      return historyCount;
   }

   public void setHistoryCount(Integer historyCount) {
      this.historyCount = historyCount;
   }

   public Integer getRetentionDays() {
      return retentionDays;
   }

   public void setRetentionDays(Integer retentionDays) {
      this.retentionDays = retentionDays;
   }

   public Integer getArchiveDays() {
      return archiveDays;
   }

   public void setArchiveDays(Integer archiveDays) {
      this.archiveDays = archiveDays;
   }

   public Integer getArchiveCount() {
      return archiveCount;
   }

   public void setArchiveCount(Integer archiveCount) {
      this.archiveCount = archiveCount;
   }

   public byte[] getSealCertificate() {
      return sealCertificate;
   }

   public void setSealCertificate(byte[] sealCertificate) {
      this.sealCertificate = sealCertificate;
   }

   public byte[] getSealKey() {
      return sealKey;
   }

   public void setSealKey(byte[] sealKey) {
      this.sealKey = sealKey;
   }

   public Boolean getKiEnabled() {
      return kiEnabled;
   }

   public void setKiEnabled(Boolean kiEnabled) {
      this.kiEnabled = kiEnabled;
   }

   public String getKiUrl() {
      return kiUrl;
   }

   public void setKiUrl(String kiUrl) {
      this.kiUrl = kiUrl;
   }

   /** The further settings by name; not a column. */
   public Map<String, Object> getExtraData() {
      return extraData;
   }

   /** Whether the named setting is "true" or "1". */
   public boolean isSettingEnabled(String name) {
      Object value = extraData.get(name);
      return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
   }

   /** The named setting as a number; 0 when it is not set or not a number. */
   public int getSettingValue(String name) {
      Object value = extraData.get(name);
      try {
         return value == null ? 0 : Integer.parseInt(value.toString().trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }
}
