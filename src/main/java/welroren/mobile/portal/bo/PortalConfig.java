/*
 * Declares a single attribute, "orgId", through defAttributes; this class adds no accessors of its
 * own.
 */
package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Portal settings of an organisation. */
public class PortalConfig extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
