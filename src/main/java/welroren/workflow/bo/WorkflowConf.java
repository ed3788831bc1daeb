package welroren.workflow.bo;

import java.util.LinkedHashMap;
import java.util.Map;

import welroren.secsignersigg.LoginSettingEntity;

/** The workflow settings of an organisation: deletion, lock, flag, history, retention and archive periods, the seal, and further settings by name (extra data). */
public class WorkflowConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "deleteDays", "deleteHours", "lockDays", "flagDays", "historyDays", "historyCount", "retentionDays", "archiveDays", "archiveCount", "sealCertificate", "sealKey", "kiEnabled", "kiUrl", "remoteSigCertificate", "remoteSigPassword" };

   private Long orgId;
   private Integer deleteDays;
   private Integer deleteHours;
   private Integer lockDays;
   private Integer flagDays;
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
   /** The remote signature account: its certificate and password. */
   private String remoteSigCertificate;
   private String remoteSigPassword;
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

   /** 0 when not set. */
   public int getDeleteDays() {
      return deleteDays == null ? 0 : deleteDays;
   }

   /** 0 when not set. */
   public int getDeleteHours() {
      return deleteHours == null ? 0 : deleteHours;
   }

   public void setDeleteHours(int deleteHours) {
      this.deleteHours = deleteHours;
   }

   /** 0 when not set. */
   public int getLockDays() {
      return lockDays == null ? 0 : lockDays;
   }

   public void setLockDays(int lockDays) {
      this.lockDays = lockDays;
   }

   /** 0 when not set. */
   public int getFlagDays() {
      return flagDays == null ? 0 : flagDays;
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

   public Integer getRetentionDays() {
      return retentionDays;
   }

   public Integer getArchiveDays() {
      return archiveDays;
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

   public byte[] getSealKey() {
      return sealKey;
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

   public String getRemoteSigCertificate() {
      return remoteSigCertificate;
   }

   public void setRemoteSigCertificate(String remoteSigCertificate) {
      this.remoteSigCertificate = remoteSigCertificate;
   }

   public void setRemoteSigPassword(String remoteSigPassword) {
      this.remoteSigPassword = remoteSigPassword;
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
