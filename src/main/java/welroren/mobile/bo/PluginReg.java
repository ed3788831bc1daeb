package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The registration of a plug-in on a PIN account (table PluginReg, column pinId). */
public class PluginReg extends LoginSettingEntity {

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
