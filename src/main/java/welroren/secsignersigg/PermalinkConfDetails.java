package welroren.secsignersigg;

/** A permalink configuration with whether it is enabled (has a workflow) and the workflow it starts. */
public class PermalinkConfDetails {

   /** The workflow a permalink starts. */
   public static class WorkflowInfo {

      private String workflowId;

      public String getWorkflowId() {
         return workflowId;
      }

      public void setWorkflowId(String workflowId) {
         this.workflowId = workflowId;
      }
   }

   private PermalinkConfDto config;
   private boolean enabled;
   private final WorkflowInfo workflowInfo = new WorkflowInfo();

   public PermalinkConfDto getConfig() {
      return config;
   }

   public void setConfig(PermalinkConfDto config) {
      this.config = config;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public WorkflowInfo getWorkflowInfo() {
      return workflowInfo;
   }
}
