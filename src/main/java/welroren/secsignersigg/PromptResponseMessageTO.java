/*
 * Holds one reply message as four values fixed at construction: role, text, finish reason and
 * refusal. Only code in this package can create one.
 */
package welroren.secsignersigg;

/** One message of an LLM's reply. */
public class PromptResponseMessageTO {

   private final String roleName;
   private final String value;
   private final String finishReason;
   private final String refusal;

   PromptResponseMessageTO(String roleName, String value, String finishReason, String refusal) {
      this.roleName = roleName;
      this.value = value;
      this.finishReason = finishReason;
      this.refusal = refusal;
   }

   public String getRoleName() {
      return roleName;
   }

   public String getValue() {
      return value;
   }
}
