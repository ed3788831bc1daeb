package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Lookup entity: the order of a sorted portal list. */
public class SortOrderType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "description" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
