/*
 * Holds a portfolio's organisation, owner, creator, start and deletion flags and its current step.
 * It has getters only and gives the base class six attribute names.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A workflow portfolio: its owner and creator, whether it is started, and its current step. */
public class WorkflPortfolio extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "ownerId", "creatorId", "started", "currentStepId", "deleted" };

   private Long orgId;
   private Long ownerId;
   private Long creatorId;
   private Boolean started;
   private Long currentStepId;
   private Boolean deleted;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOwnerId() {
      return ownerId;
   }

   public Long getCreatorId() {
      return creatorId;
   }

   /**
    * Returns the boxed value, so a caller that unboxes it, as in an if, must handle null first.
    */
   public Boolean isStarted() {
      return started;
   }

   public Long getCurrentStepId() {
      return currentStepId;
   }

   /**
    * Like isStarted, this can return null.
    */
   public Boolean isDeleted() {
      return deleted;
   }
}
