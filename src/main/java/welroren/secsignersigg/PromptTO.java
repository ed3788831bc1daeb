package welroren.secsignersigg;

import java.util.List;

/** A prompt to send to an LLM: its messages and temperature; promptId once it is stored. */
public class PromptTO {

   private final List<PromptRoleValue> messages;
   private final double temperature;
   private boolean stream;
   private Long promptId;

   public PromptTO(List<PromptRoleValue> messages, double temperature) {
      this.messages = messages;
      this.temperature = temperature;
   }

   public List<PromptRoleValue> getMessages() {
      return messages;
   }

   public double getTemperature() {
      return temperature;
   }

   public boolean isStream() {
      return stream;
   }

   public Long getPromptId() {
      return promptId;
   }

   public void setPromptId(Long promptId) {
      this.promptId = promptId;
   }
}
