package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An LDAP directory in which the users of an OpenID Connect identity provider are looked up. */
public class OidcAttrSource extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "oidcIdentityProvId", "orgId", "directoryId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getDirectoryId() {
      return (Long) getAttribute("directoryId");
   }
}
