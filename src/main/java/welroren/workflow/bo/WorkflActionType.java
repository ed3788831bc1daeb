package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A kind of workflow action (its id is the type id); whether it may run in bulk. */
public class WorkflActionType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "bulkPossible", "name" };

   private Boolean bulkPossible;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public int getTypeId() {
      return getId().intValue();
   }

   public boolean isBulkPossible() {
      return Boolean.TRUE.equals(bulkPossible);
   }
}
