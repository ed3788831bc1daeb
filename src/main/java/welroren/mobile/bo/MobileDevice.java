package welroren.mobile.bo;

import java.util.Date;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A mobile device registered for a SecSign ID: its label, its index among the ID's devices, its
 * type, its model and when it was registered (table MobileDevice; the type is held under the
 * attribute deviceType, the registration date under dateCreated).
 */
public class MobileDevice extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "secSignIdId", "deviceLabel", "deviceIndex", "deviceType",
         "deviceModel", "savedInTee", "osVersion", "appBuild", "publicKeyType", "languageId", "dateCreated", "deviceId" };

   private String deviceLabel;
   private Long deviceIndex;
   private Integer deviceType;
   private String deviceModel;
   private Long secSignIdId;
   private Boolean savedInTee;
   private String osVersion;
   private Integer appBuild;
   private Integer publicKeyType;
   private Long languageId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getSecSignIdId() {
      return secSignIdId;
   }

   public void setSecSignIdId(Long secSignIdId) {
      this.secSignIdId = secSignIdId;
   }

   public Integer getMobileDeviceTypeId() {
      return deviceType;
   }

   public void setMobileDeviceTypeId(Integer mobileDeviceTypeId) {
      this.deviceType = mobileDeviceTypeId;
   }

   public void setSavedInTee(Boolean savedInTee) {
      this.savedInTee = savedInTee;
   }

   public void setOsVersion(String osVersion) {
      this.osVersion = osVersion;
   }

   public void setAppBuild(Integer appBuild) {
      this.appBuild = appBuild;
   }

   public Integer getPublicKeyType() {
      return publicKeyType;
   }

   public Long getLanguageId() {
      return languageId;
   }

   public String getDeviceLabel() {
      return deviceLabel;
   }

   public void setDeviceLabel(String deviceLabel) {
      this.deviceLabel = deviceLabel;
   }

   public Long getDeviceIndex() {
      return deviceIndex;
   }

   public void setDeviceIndex(Long deviceIndex) {
      this.deviceIndex = deviceIndex;
   }

   public Integer getDeviceType() {
      return deviceType;
   }

   public void setDeviceType(Integer deviceType) {
      this.deviceType = deviceType;
   }

   public String getDeviceModel() {
      return deviceModel;
   }

   public void setDeviceModel(String deviceModel) {
      this.deviceModel = deviceModel;
   }

   public Date getCreationDate() {
      return getDateCreated();
   }

   public void setCreationDate(Date creationDate) {
      setDateCreated(creationDate);
   }

   /** The device's id as the app reports it. */
   public String getDeviceId() {
      return (String) getAttribute("deviceId");
   }

   /** The device's index among the SecSign ID's devices. */
   public Long getIndex() {
      return getDeviceIndex();
   }
}
