package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An attribute that this server's SAML responses carry, by its SAML attribute name. */
public class SamlRespAttrib extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "attributeName" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }
}
