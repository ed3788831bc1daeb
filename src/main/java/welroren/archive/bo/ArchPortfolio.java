/*
 * Archive record for one workflow portfolio: the source portfolio id, user, organization, file id,
 * processing status and fetch count, with further columns named only in the attribute list.
 * validate does not call super.validate(). It checks fields in a fixed order and throws
 * ValidationException at the first failure, so each call reports only one problem. The record is
 * auditable, and setApiVersion writes through the inherited setValue instead of through a field.
 */
package welroren.archive.bo;

import welroren.bo.BoErrorType;
import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class ArchPortfolio extends LoginSettingEntity {

  private static final long serialVersionUID = 20220502001L;

  private Long workflPortfolioId;
  private Long userId;
  private Long orgId;

  /**
   * validate does not check the workflow starter id, so it may be null.
   */
  private Long workflowStarterId;
  
  private String fileId;

  // Processing state of this item.
  private Boolean processedStatus;

  // Error message while maintain this item.
  private String processedStatusMsg;

  private String portfolioName;

  /** How often the archive was fetched, and when it last changed. */
  private Long fetchCount;
  private java.util.Date dateChanged;

  /**
   * These names differ in case and form from the fields, for example UserIdId for userId. validate
   * reports errors under these same names.
   */
  private static final String[] attributeNames = {
       "WorkflPortfolioId"
     , "UserIdId"
     , "ModifiedBy"
     , "OrgId"
     , "DateCreated"
   ,"DateChanged"
   , "version"
     , "FetchCount"
     , "FileId"
   , "workflowStarterId"
   , "templateName",
    "status"
  ,"stage"
     , "lastModified",
   "startedDate"    
      , "ProcessedStatus"
     , "ProcessedStatusMsg"
    
    , "portfolioName"
   
   , "transactionId"
    
};


  @Override
  public boolean isAuditable() {
    return true;
  }

  @Override
  public String[] defAttributes() {
    return attributeNames;
  }
 
  /**
   * Validate for data operation.
   */
  @Override
  public void validate() throws ValidationException {

    // Checks run in this order: WorkflPortfolioId, UserIdId, OrgId, FileId, ProcessedStatusMsg. An
    // entity missing both user and org therefore fails only on UserIdId.
    if (getWorkflPortfolioId() == null) {
      throw new ValidationException(this, "WorkflPortfolioId", BoErrorType.MISSING);
    }

    if (getUserId() == null) {
      throw new ValidationException(this, "UserIdId", BoErrorType.MISSING);
    }

    if (getOrgId() == null) {
      throw new ValidationException(this, "OrgId", BoErrorType.MISSING);
    }
    
    String fileId = getFileId();
    if(fileId == null) {
      throw new ValidationException(this, "FileId", BoErrorType.MISSING);
    }
    
    // Length is counted in chars, so a 255-character file id passes and a 256-character one fails
    // with TOO_LONG.
    if(fileId.length() > 255) {
      throw new ValidationException(this, "FileId", BoErrorType.TOO_LONG);
    }    
    
    String processedStatusMsg = getProcessedStatusMsg();
    // The status message may be null. Only a message longer than 2048 chars is rejected.
    if (processedStatusMsg != null && processedStatusMsg.length() > 2048) {
      throw new ValidationException(this, "ProcessedStatusMsg", BoErrorType.TOO_LONG);
    }
  }

  public Long getWorkflPortfolioId() {
    return workflPortfolioId;
  }

  public void setWorkflPortfolioId(Long workflPortfolioId) {
    this.workflPortfolioId = workflPortfolioId;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public Long getOrgId() {
    return orgId;
  }

  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }
  
  public String getFileId() {
    return fileId;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }
  
  public Long getWorkflowStarterId() {
    return workflowStarterId;
  }

  public void setWorkflowStarterId(Long workflowStarterId) {
    this.workflowStarterId = workflowStarterId;
  }

  /**
   * processedStatus has a setter but no getter in this class.
   */
  public void setProcessedStatus(Boolean value) {
    this.processedStatus = value;
  }

  public String getProcessedStatusMsg() {
    return processedStatusMsg;
  }

  public void setProcessedStatusMsg(String msg) {
    this.processedStatusMsg = msg;
  }

  public void setPortfolioName(String v) {
    this.portfolioName = v;
  }

  public Long getFetchCount() {
    return fetchCount;
  }

  public void setFetchCount(Long fetchCount) {
    this.fetchCount = fetchCount;
  }

  public void setDateChanged(java.util.Date dateChanged) {
    this.dateChanged = dateChanged;
  }

  /** The API version the archive was made with; not stored. */
  public void setApiVersion(String apiVersion) {
    // The value goes through the inherited setValue under the key apiVersion, a name that does not
    // appear in attributeNames.
    setValue("apiVersion", apiVersion);
  }

}
