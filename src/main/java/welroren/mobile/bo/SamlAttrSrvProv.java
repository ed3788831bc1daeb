/*
 * A link row pairing a SAML service provider with a response attribute it receives. Both ids are
 * only written here, through the base class's attributes under the keys listed in attributeNames.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Links a SAML response attribute to a service provider that receives it. */
public class SamlAttrSrvProv extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "samlServiceProvId", "samlRespAttribId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setSamlServiceProvId(Long samlServiceProvId) {
      setAttribute("samlServiceProvId", samlServiceProvId);
   }

   public void setSamlRespAttribId(Long samlRespAttribId) {
      setAttribute("samlRespAttribId", samlRespAttribId);
   }
}
