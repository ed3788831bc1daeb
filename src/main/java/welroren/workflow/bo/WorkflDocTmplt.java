package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A document of a workflow template, added by its creator (no template yet: a draft of the creator). */
public class WorkflDocTmplt extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "templateId", "creatorId" };

   private Long templateId;
   private Long creatorId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getTemplateId() {
      return templateId;
   }

   public Long getCreatorId() {
      return creatorId;
   }
}
