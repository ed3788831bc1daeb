package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * An organisation's eID configuration: the active flow (config type 1: the eID server, 2: the
 * alternative eID service) and the TC token base URL of each.
 */
public class EidConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "configType", "tcTokenBaseUrl", "altTcTokenBaseUrl" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getConfigType() {
      return (Long) getAttribute("configType");
   }

   public String getTcTokenBaseUrl() {
      return (String) getAttribute("tcTokenBaseUrl");
   }

   public String getAltTcTokenBaseUrl() {
      return (String) getAttribute("altTcTokenBaseUrl");
   }
}
