package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A use of a SecSign ID (e.g. by a device or service), as an object may carry one. */
public class SecSignIDUse extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "secSignIdId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
