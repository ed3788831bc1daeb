package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Lookup entity: what a portal list is sorted by. */
public class SortType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "description" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
