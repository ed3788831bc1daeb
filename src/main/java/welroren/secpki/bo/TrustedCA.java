/*
 * Keeps a trust center's organisation id, name and certificate bytes, listed as attribute keys by
 * defAttributes and held in plain fields with getters and setters.
 */
package welroren.secpki.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A trust center (certificate authority) an organisation knows. */
public class TrustedCA extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "certificate" };

   private Long orgId;
   private String name;
   private byte[] certificate;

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
    * Replaces the inherited getName with this class's own field.
    */
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public byte[] getCertificate() {
      return certificate;
   }

   /**
    * Keeps the array reference as given, not a copy.
    */
   public void setCertificate(byte[] certificate) {
      this.certificate = certificate;
   }
}
