/*
 * Lists the attribute keys "orgId", "documentId" and "folderId" through defAttributes and keeps
 * the same three values in plain nullable fields with getters and setters.
 */
package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** Access to a portal document or folder shared within an organisation. */
public class SharedAccess extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "documentId", "folderId" };

   /**
    * Each field starts null; the setters write just these fields and call no inherited method.
    */
   private Long orgId;
   private Long documentId;
   private Long folderId;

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

   public Long getDocumentId() {
      return documentId;
   }

   public void setDocumentId(Long documentId) {
      this.documentId = documentId;
   }

   public Long getFolderId() {
      return folderId;
   }

   public void setFolderId(Long folderId) {
      this.folderId = folderId;
   }
}
