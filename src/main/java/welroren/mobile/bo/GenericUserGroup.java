/*
 * Maps an organisation's user group, reading its orgId from the base class's attributes.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A user group of an organisation (table UserGroup). */
public class GenericUserGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   public GenericUserGroup() {
      // Sets the table name explicitly because the table is not named after this class.
      setTableName("UserGroup");
   }

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }
}
