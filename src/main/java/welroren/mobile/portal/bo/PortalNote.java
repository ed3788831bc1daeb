/*
 * Lists a note's attribute keys through defAttributes and holds the folder and document ids in
 * plain fields with getters and setters.
 */
package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A note on a portal folder or a portal document. */
public class PortalNote extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "folderId", "documentId", "text" };

   /**
    * Both ids are nullable Longs that start null; the setters assign these fields and do not call
    * setAttribute.
    */
   private Long folderId;
   private Long documentId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getFolderId() {
      return folderId;
   }

   public void setFolderId(Long folderId) {
      this.folderId = folderId;
   }

   public Long getDocumentId() {
      return documentId;
   }

   public void setDocumentId(Long documentId) {
      this.documentId = documentId;
   }
}
