package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An LLM's reply: its messages, the raw body, token counts and the time it took (ms). */
public class PromptResponseTO {

   private final List<PromptResponseMessageTO> messages = new ArrayList<>();
   byte[] rawResponse;
   Date dateCreated;
   Long requestTokens;
   Long responseTokens;
   Long responseTime;

   public List<PromptResponseMessageTO> getMessages() {
      return messages;
   }
}
