/*
 * Keeps one named sample text tied to a document class type and checks it before it is stored.
 * validate runs the base class checks first, then requires a name of at most 255 characters and a
 * class type id.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/** A sample text of a document class, from which the KI server learns the class. */
public class DocClassTemplate extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "text", "classTypeId" };

   private Long orgId;
   private String name;
   private String text;
   /**
    * Only the class type id is checked for presence; text may stay null.
    */
   private Long classTypeId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   @Override
   public void validate() throws ValidationException {
      // If the base checks throw, the checks below are not reached.
      super.validate();
      checkRequiredLength("name", getName(), 255);
      checkNotNull("classTypeId", getClassTypeId());
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public Long getClassTypeId() {
      return classTypeId;
   }

   public void setClassTypeId(Long classTypeId) {
      this.classTypeId = classTypeId;
   }
}
