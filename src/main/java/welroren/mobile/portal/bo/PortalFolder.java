/*
 * Declares the folder's attribute keys, "orgId" and "name", through defAttributes and adds no
 * accessors of its own.
 */
package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A folder of the document portal. */
public class PortalFolder extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
