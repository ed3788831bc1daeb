package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An external name of a SecSign ID by its type (21: the user name a SAML identity provider sent). */
public class SecSignIdExtName extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "secSignIdId", "nameType", "externalName" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
