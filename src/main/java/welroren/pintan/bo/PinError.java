package welroren.pintan.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A wrong PIN entered for a PIN account (table PinError, column pinId). */
public class PinError extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "pinId" };

   private Long pinId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setPinId(Long pinId) {
      this.pinId = pinId;
   }
}
