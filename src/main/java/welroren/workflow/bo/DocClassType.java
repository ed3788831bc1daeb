/*
 * A named document class of an organisation; its validate adds to the base checks a required name
 * of at most 255 characters.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/** A document class (e.g. "Invoice") that the KI server sorts documents into. */
public class DocClassType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   private Long orgId;
   private String name;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   @Override
   public void validate() throws ValidationException {
      super.validate();
      checkRequiredLength("name", getName(), 255);
   }

   /**
    * Overrides the base accessors, so the name is read from and written to this class's own field.
    */
   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }
}
