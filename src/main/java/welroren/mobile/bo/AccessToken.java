package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An access token issued to a PIN account (table AccessToken, column pinId). */
public class AccessToken extends LoginSettingEntity {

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
