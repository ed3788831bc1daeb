/*
 * Lists the keys "orgId", "name" and "url" through defAttributes and keeps the three values in
 * plain fields, all null until set.
 */
package welroren.secpki.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A remote signature provider an organisation signs with. */
public class RemoteSigProv extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "url" };

   private Long orgId;
   private String name;
   private String url;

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
    * Replaces the inherited getName, returning this class's own field instead.
    */
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getUrl() {
      return url;
   }

}
