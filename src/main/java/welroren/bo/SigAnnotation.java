/*
 * Holds the text an organisation shows for one kind of signature annotation, in fields for the
 * organisation, the type id and the text.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The signature annotation (visible appearance) an organisation uses for one annotation type. */
public class SigAnnotation extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "sigAnnotTypeId", "text" };

   private Long orgId;
   /**
    * An annotation type id; SigAnnotType defines 1 for signature, 2 for initials and 3 for seal.
    */
   private Integer sigAnnotTypeId;
   private String text;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return orgId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   public void setSigAnnotTypeId(Integer sigAnnotTypeId) {
      this.sigAnnotTypeId = sigAnnotTypeId;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }
}
