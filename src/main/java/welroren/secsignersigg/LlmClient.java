/*
 * Sends a prompt to a chat-completions server and turns the reply into a PromptResponseTO.
 * generate builds the JSON request from the prompt's messages and the provider's model, posts it
 * with the provider's timeout, and parses the body. The result holds the raw body, creation time,
 * elapsed time, token counts from "usage" and one message per choice. Any I/O, parse, type or
 * runtime failure is turned into a DatabaseException naming the URL.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of an LLM server with the OpenAI chat-completions API: POST {baseUrl}v1/chat/completions
 * with the model, the messages (role, content), temperature and stream.
 */
public class LlmClient {

   /**
    * Supplies the model, base URL, token and timeout of each request.
    */
   private final LlmProviderTO provider;

   LlmClient(LlmProviderTO provider) {
      this.provider = provider;
   }

   public PromptResponseTO generate(PromptTO prompt) throws DatabaseException {
      List<Map<String, Object>> messages = new ArrayList<>();
      for (PromptRoleValue message : prompt.getMessages()) {
         Map<String, Object> m = new LinkedHashMap<>();
         m.put("role", message.getRoleName());
         m.put("content", message.getValue());
         messages.add(m);
      }
      Map<String, Object> request = new LinkedHashMap<>();
      request.put("model", provider.getModel());
      request.put("messages", messages);
      request.put("temperature", prompt.getTemperature());
      request.put("stream", prompt.isStream());
      Map<String, String> headers = new LinkedHashMap<>();
      headers.put("Accept", "application/json");
      // Sends Authorization only when a token is set, for servers that need none.
      if (StringUtils.isNotEmpty(provider.getApiToken())) {
         headers.put("Authorization", "Bearer " + provider.getApiToken());
      }
      String base = provider.getBaseUrl();
      String url = base + (base.endsWith("/") ? "" : "/") + "v1/chat/completions";
      // Taken before the request, so responseTime covers sending, waiting and reading the body.
      long start = System.currentTimeMillis();
      try {
         HttpRequest http = new HttpClientRequest(url, "POST", provider.getTimeout(), headers,
               JsonMapper.toJson(request).getBytes(StandardCharsets.UTF_8), "application/json", null, null);
         http.execute();
         byte[] body = http.getResponse(false).getContent();
         PromptResponseTO response = new PromptResponseTO();
         response.rawResponse = body;
         response.dateCreated = new Date();
         response.responseTime = System.currentTimeMillis() - start;
         JsonObjectNode json = JsonParser.parse(body);
         JsonObjectNode usage = json.getObject("usage");
         if (usage != null) {
            // The parser yields integers as Long; any other type fails the cast and is reported
            // below.
            response.requestTokens = (Long) usage.get("prompt_tokens");
            response.responseTokens = (Long) usage.get("completion_tokens");
         }
         JsonArray choices = json.getArray("choices");
         // A reply without "choices" leaves the message list empty.
         for (Map<String, Object> choice : choices == null ? List.<Map<String, Object>>of() : choices.getObjectList()) {
            Map<?, ?> message = (Map<?, ?>) choice.get("message");
            response.getMessages().add(new PromptResponseMessageTO((String) message.get("role"),
                  (String) message.get("content"), (String) choice.get("finish_reason"), (String) message.get("refusal")));
         }
         return response;
      } catch (IOException | JsonParseException | JsonTypeException | RuntimeException e) {
         throw new DatabaseException("LLM request to " + url + " failed: " + e.getMessage(), e);
      }
   }
}
