package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Lookup entity: the kind of receiver of a shared access. */
public class ReceiverType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "description" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
