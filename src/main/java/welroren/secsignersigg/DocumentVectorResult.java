/*
 * Plain mutable holder filled field by field through setters; of its five fields, only the
 * document vector id can be read back.
 */
package welroren.secsignersigg;

/** The KI server's answer to a saved document: its ids, text and name. */
public class DocumentVectorResult {

   /**
    * Id of the saved document itself, kept apart from the vector id below.
    */
   private Long documentId;
   private Long documentVectorId;
   private String documentText;
   private String documentName;
   /**
    * Set from the answer as text, next to the name and the extracted text.
    */
   private String documentType;

   public void setDocumentId(Long documentId) {
      this.documentId = documentId;
   }

   public Long getDocumentVectorId() {
      return documentVectorId;
   }

   public void setDocumentVectorId(Long documentVectorId) {
      this.documentVectorId = documentVectorId;
   }

   public void setDocumentText(String documentText) {
      this.documentText = documentText;
   }

   public void setDocumentName(String documentName) {
      this.documentName = documentName;
   }

   public void setDocumentType(String documentType) {
      this.documentType = documentType;
   }
}
