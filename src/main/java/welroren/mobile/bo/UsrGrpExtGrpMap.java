package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Maps a user group to a group of an external directory. */
public class UsrGrpExtGrpMap extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "userGroupId", "externalGroup" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
