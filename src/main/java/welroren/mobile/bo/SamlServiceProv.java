/*
 * Keeps a SAML service provider's settings as named attributes: defAttributes lists the keys, and
 * each accessor reads or writes one key through the inherited getAttribute and setAttribute.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A service provider that this server signs users in to as SAML identity provider. */
public class SamlServiceProv extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "unitId", "issuer", "acsUrl" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      // The cast expects a Long under "orgId"; a value of any other type stored under that key
      // throws ClassCastException here.
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }

   public Long getUnitId() {
      return (Long) getAttribute("unitId");
   }

   public void setUnitId(Long unitId) {
      setAttribute("unitId", unitId);
   }

   public String getIssuer() {
      return (String) getAttribute("issuer");
   }

   public void setIssuer(String issuer) {
      setAttribute("issuer", issuer);
   }

   public String getAcsUrl() {
      return (String) getAttribute("acsUrl");
   }
}
