/*
 * Reads a user group attribute's value, stored under the name "attributeValue", from the inherited
 * attribute store. It is the only accessor, so userGroupId and name reach this object only through
 * the base class.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An attribute of a user group (table UserGroupAttribute), e.g. UrlAfterLogin. */
public class UserGroupAttribute extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userGroupId", "name", "attributeValue" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getAttributeValue() {
      // Cast to String at read time; null when nothing is stored.
      return (String) getAttribute("attributeValue");
   }
}
