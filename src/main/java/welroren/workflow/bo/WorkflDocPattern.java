package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A document pattern; whether documents of it may be shown in an onboarding session. */
public class WorkflDocPattern extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "onboardingAllowed", "name" };

   private Long orgId;
   private Boolean onboardingAllowed;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public boolean isOnboardingAllowed() {
      return Boolean.TRUE.equals(onboardingAllowed);
   }
}
