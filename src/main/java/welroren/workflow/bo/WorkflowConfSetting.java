/*
 * Stores one name and value pair of a workflow configuration, linked to it by workflowConfId, and
 * hands these three attribute names to the base class.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A further setting of a workflow config by name (e.g. signme_anonymize_document_names). */
public class WorkflowConfSetting extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "workflowConfId", "name", "value" };

   private Long workflowConfId;
   private String name;
   /**
    * Held as text; readers that need a flag or a number convert it themselves.
    */
   private String value;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setWorkflowConfId(Long workflowConfId) {
      this.workflowConfId = workflowConfId;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
