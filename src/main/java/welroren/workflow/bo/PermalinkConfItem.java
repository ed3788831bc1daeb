/*
 * One field of a permalink form: defAttributes names its link to the configuration, its name and
 * its mandatory flag, and the class offers setters plus a getter only for the name.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A field a permalink asks its user for (e.g. "email"), and whether it is mandatory. */
public class PermalinkConfItem extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "permalinkConfId", "name", "mandatory" };

   private Long permalinkConfId;
   private String name;
   /**
    * Boxed, so an item whose flag was never set holds null rather than false.
    */
   private Boolean mandatory;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setPermalinkConfId(Long permalinkConfId) {
      this.permalinkConfId = permalinkConfId;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   public void setMandatory(Boolean mandatory) {
      this.mandatory = mandatory;
   }
}
