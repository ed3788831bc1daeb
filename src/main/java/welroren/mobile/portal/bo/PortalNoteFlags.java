/*
 * Declares a single attribute, "portalNoteId", through defAttributes and adds no accessors of its
 * own.
 */
package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Flags of a portal note. */
public class PortalNoteFlags extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "portalNoteId" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
