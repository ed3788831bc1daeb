/*
 * Describes, as an entity of the shared base class, one rule for placing a signature field
 * automatically in documents of a pattern. The fields are read through getters only. defAttributes
 * gives the base class eighteen attribute names in the same order as the field declarations.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An automatic signature position of a document pattern: the phrase it is found by, its alignment and pages, and for which action, signer, template and step it is placed. */
public class AutoSigPos extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "patternId", "shortName", "searchPhrase", "xAlignment", "yAlignment", "pageMode", "pageIndices", "autoSeal", "priorityIndex", "actionTypeId", "signerName", "templateId", "workflowStepId", "teaserText", "autoCompletion", "findAll", "attributes" };

   private Long orgId;
   private Long patternId;
   private String shortName;
   private String searchPhrase;
   private String xAlignment;
   private String yAlignment;
   private String pageMode;
   /**
    * Held as one string, not as a list; turning it into page numbers is left to the caller,
    * together with pageMode.
    */
   private String pageIndices;
   /**
    * The Boolean getters below return the boxed field, so null is possible besides true and false.
    */
   private Boolean autoSeal;
   /**
    * Integer rather than int, so a position without a priority reads as null.
    */
   private Integer priorityIndex;
   private Long actionTypeId;
   private String signerName;
   private Long templateId;
   private Long workflowStepId;
   private String teaserText;
   private Boolean autoCompletion;
   private Boolean findAll;
   /**
    * Further settings kept as one string; this class does not parse it.
    */
   private String attributes;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getShortName() {
      return shortName;
   }

   public String getSearchPhrase() {
      return searchPhrase;
   }

   public String getXAlignment() {
      return xAlignment;
   }

   public String getYAlignment() {
      return yAlignment;
   }

   public String getPageMode() {
      return pageMode;
   }

   public String getPageIndices() {
      return pageIndices;
   }

   public Boolean getAutoSeal() {
      return autoSeal;
   }

   public Integer getPriorityIndex() {
      return priorityIndex;
   }

   public Long getActionTypeId() {
      return actionTypeId;
   }

   public String getSignerName() {
      return signerName;
   }

   public Long getTemplateId() {
      return templateId;
   }

   public Long getWorkflowStepId() {
      return workflowStepId;
   }

   public String getTeaserText() {
      return teaserText;
   }

   public Boolean getAutoCompletion() {
      return autoCompletion;
   }

   public Boolean getFindAll() {
      return findAll;
   }

   public String getAttributes() {
      return attributes;
   }
}
