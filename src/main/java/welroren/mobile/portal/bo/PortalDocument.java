package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A document of the document portal, kept in a folder. */
public class PortalDocument extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "folderId", "name" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
