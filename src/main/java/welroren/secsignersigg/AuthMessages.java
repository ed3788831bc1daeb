package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts an authentication session shows in the app, per language id: a title, a body and
 * optional rows of two columns.
 */
public class AuthMessages {

   private final List<Map<String, Object>> messages = new ArrayList<>();

   public void addMessage(int languageId, String title, String body) {
      addMessageWithItems(languageId, title, body, List.of());
   }

   public void addMessageWithItems(int languageId, String title, String body, List<String[]> items) {
      Map<String, Object> message = new LinkedHashMap<>();
      message.put("languageid", languageId);
      message.put("title", title);
      message.put("body", body);
      message.put("items", items);
      messages.add(message);
   }

   /** The messages as JSON. */
   @Override
   public String toString() {
      return JsonMapper.toJson(messages);
   }
}
