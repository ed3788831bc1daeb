/*
 * Holds one named style of an organisation's theme. Its properties are a JSON object kept as a
 * string in the base class's attributes, and this class does not parse it.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A style of an organisation's theme: its name and its properties (a JSON object). */
public class OrgThemeStyle extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "properties" };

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

   public String getProperties() {
      // Returns the text as stored; callers parse the JSON themselves.
      return (String) getAttribute("properties");
   }

   public void setProperties(String properties) {
      setAttribute("properties", properties);
   }
}
