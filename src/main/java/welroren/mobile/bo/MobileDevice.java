package welroren.mobile.bo;

import java.util.Date;

/**
 * A mobile device registered for a SecSign ID: its label, its index among the ID's devices, its
 * type, its model and when it was registered.
 */
public class MobileDevice {

   private String deviceLabel;
   private Long deviceIndex;
   private Integer deviceType;
   private String deviceModel;
   private Date creationDate;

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
      return creationDate;
   }

   public void setCreationDate(Date creationDate) {
      this.creationDate = creationDate;
   }
}
