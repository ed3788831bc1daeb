package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An LDAP directory (by name) in which the users of a SAML identity provider are looked up. */
public class SamlAttrSource extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "samlIdentityProvId", "orgId", "directoryName" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getDirectoryName() {
      return (String) getAttribute("directoryName");
   }
}
