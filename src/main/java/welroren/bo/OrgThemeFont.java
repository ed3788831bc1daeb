/*
 * Describes one theme font of an organisation, held in the base class's attributes under the keys
 * of attributeNames. Only orgId can be written here; type, family and fileName are only read.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A font of an organisation's theme: its type (where it is used), family and file. */
public class OrgThemeFont extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "type", "family", "fileName" };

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

   public Integer getType() {
      // Cast to Integer; unlike orgId, this key holds an Integer, not a Long.
      return (Integer) getAttribute("type");
   }

   public String getFamily() {
      return (String) getAttribute("family");
   }

   public String getFileName() {
      return (String) getAttribute("fileName");
   }
}
