/*
 * Holds one colour of an organisation's theme and keeps no fields of its own. Each accessor reads
 * or writes the base class's attribute store under a key from attributeNames, and the getters cast
 * the result.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A colour of an organisation's theme: its key (e.g. primary) and value (e.g. #0a5ea8). */
public class OrgThemeColor extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "colorKey", "colorValue" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      // The cast throws ClassCastException if a value of another type was stored under "orgId".
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }

   public String getColorKey() {
      return (String) getAttribute("colorKey");
   }

   public void setColorKey(String colorKey) {
      setAttribute("colorKey", colorKey);
   }

   public String getColorValue() {
      return (String) getAttribute("colorValue");
   }

   public void setColorValue(String colorValue) {
      setAttribute("colorValue", colorValue);
   }
}
