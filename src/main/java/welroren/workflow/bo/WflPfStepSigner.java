package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A signer of a portfolio step: a user, a group, a role, a directory group or (external) an e-mail address; pending until it has acted. */
public class WflPfStepSigner extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "stepId", "portfolioId", "signerType", "emailAddress", "pending", "userId", "groupId", "roleId", "directoryGroupId" };

   private Long stepId;
   private Long portfolioId;
   private Integer signerType;
   private String emailAddress;
   private Boolean pending;
   private Long userId;
   private Long groupId;
   private Long roleId;
   private Long directoryGroupId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Integer getSignerType() {
      return signerType;
   }

   public String getEmailAddress() {
      return emailAddress;
   }

   public boolean isPending() {
      return Boolean.TRUE.equals(pending);
   }

   public Long getUserId() {
      return userId;
   }

   public Long getGroupId() {
      return groupId;
   }

   public Long getRoleId() {
      return roleId;
   }

   public Long getDirectoryGroupId() {
      return directoryGroupId;
   }
}
