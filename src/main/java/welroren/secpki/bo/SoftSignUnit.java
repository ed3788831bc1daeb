/*
 * Keeps a software signing unit's organisation id and name, listed as attribute keys by
 * defAttributes and held in plain fields that start null.
 */
package welroren.secpki.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A software signing unit (key and certificate) of an organisation. */
public class SoftSignUnit extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   private Long orgId;
   private String name;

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

   /**
    * Replaces the inherited getName and returns the field set by setName.
    */
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
