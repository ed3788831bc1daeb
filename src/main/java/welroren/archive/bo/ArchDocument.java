package welroren.archive.bo;

import welroren.bo.BoErrorType;
import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/**
 * Archived document within an archive portfolio, together with its signatures and validation
 * report.
 */
public class ArchDocument extends LoginSettingEntity {

  private static final long serialVersionUID = 20220502001L;
  
  private Long portfolioId;
  private Long workflDocumentId;
  private String documentName;
  private byte[] document;
  private Long downloadCount;
  /**
   * hasSignature and signaturesValid are Boolean objects, so null means the value has not been
   * set.
   */
  private Boolean hasSignature;  
  private Boolean signaturesValid;
  private byte[] signatures;
  private byte[] validationRepDoc;  
	
  /**
   * Capitalised attribute names. validate uses the same spellings for its error fields, so they
   * must change together.
   */
  private static final String[] attributeNames = {
     "ArchPortfolioId"
    ,"WorkflDocumentId"
    ,"DocumentName"
    ,"Document"    
    ,"DocDownloadCount"
    ,"HasSignature"
    ,"SignaturesValid"
    ,"Signatures"
    ,"ValidationRepDoc"
    ,"revokedBy"
    ,"revokedAt"
    ,"revocationReason"
    ,"revocationType"
  };

  @Override
  public String[] defAttributes() {
    return attributeNames;
  }

  /**
   * Checks run in a fixed order and stop at the first failure, so one call reports only one
   * problem.
   */
  @Override
  public void validate() throws ValidationException {
    
    if (getPortfolioId() == null) {
      throw new ValidationException(this, "ArchPortfolioId", BoErrorType.MISSING);
    }
    
    if (getWorkflDocumentId() == null) {
      throw new ValidationException(this, "WorkflDocumentId", BoErrorType.MISSING);
    }
    
    // The name is checked for null first, so the length() call below cannot throw.
    String documentName = getDocumentName();
    if (documentName == null) {
      throw new ValidationException(this, "DocumentName", BoErrorType.MISSING);
    } 
    // Names longer than 255 characters are rejected as TOO_LONG.
    if(documentName.length() > 255) {
      throw new ValidationException(this, "DocumentName", BoErrorType.TOO_LONG);
    }    
    
    // Only null is rejected, so an empty byte array passes. Signatures, the validation report, the
    // download count and the signature flags are never checked.
    if (getDocument() == null ) {
      throw new ValidationException(this, "Document", BoErrorType.MISSING);
    } 
    
  }

  /**
   * Getter for Portfolio id
   * @return Portfolio id.
   */
  public Long getPortfolioId() {
    return portfolioId;
  }

  /**
   * Setter for Portfolio id
   * @param id portfolio id.
   */
  public void setPortfolioId(Long  id) {
    portfolioId = id;
  }
  
  /**
   * Getter for Workfl document id.
   * @return Workfl document id.
   */
  public Long getWorkflDocumentId() {
    return workflDocumentId;
  }

  /**
   * Setter for Workfl document id.
   * @param id Workfl document id.
   */
  public void setWorkflDocumentId(Long id) {
    workflDocumentId = id;
  }
    
  /**
   * Getter for Document Name.
   * @return Document Name.
   */
  public String getDocumentName() {
    return documentName;
  }

  /**
   * Setter for Document Name.
   * @param documentName Document Name.
   */
  public void setDocumentName(String documentName) {
    this.documentName = documentName;
  }
 
  /**
   * Getter for Document.
   * @return Document.
   */
  public byte[] getDocument() {
    return document;
  }

  /**
   * Setter for Document.
   * @param document Document.
   */
  public void setDocument(byte[] document) {
    this.document = document;
  }
  
  /**
   * Getter for Downoad count for document
   * @return Downloaded number
   */
  public Long getDownloadCount() {
    return downloadCount;
  }
  /**
   * Setter for Downoad count for document
   * @param docDownloadCount Downloaded number
   */
  public void setDownloadCount(Long docDownloadCount) {
    downloadCount = docDownloadCount;
  }

  /**
   * Getter for HasSignature 
   * @return, true: signature included, false: otherwise
   */
  public Boolean getHasSignature() {
    return hasSignature;
  }

  /**
   * Setter for HasSignature 
   * @param, value = true, signature included, false: otherwise
   */
  public void setHasSignature(Boolean value) {
    hasSignature = value;
  }
  
  /**
   * Allow only set this value.
   * @param value
   */
  public void setSignaturesValid(Boolean value) {
    signaturesValid = value;
  }
  
  /**
   * Getter for signatures
   * @return, contains all signatures for this document
   */
  public byte[] getSignatures() {
    return signatures;
  }
 
  /**
   * Setter for signatures 
   * @param sigs
   */
  public void setSignatures(byte[] sigs) {
    signatures = sigs;
  }
  
  /**
   * Getter for  ValidationRepDoc
   */
  public byte[] getValidationRepDoc() {
    return validationRepDoc;
  }

  /**
   * Setter for ValidationRepDoc 
   * @param doc
   */
  public void setValidationRepDoc(byte[] doc) {
    validationRepDoc = doc;
  }
  
}
