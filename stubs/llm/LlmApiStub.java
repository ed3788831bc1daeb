/*
 * Serves chat completions on loopback: each POST is checked for bearer token, method, model and
 * messages, temperature and roles in that order, then answered with one choice that echoes the
 * last user message.
 */
package llm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import welroren.secsignersigg.JsonMapper;
import welroren.secsignersigg.JsonParser;

/**
 * Stands in for an LLM server with the OpenAI chat-completions API: POST /v1/chat/completions
 * with {"model", "messages":[{"role","content"}], "temperature", "stream"} answers one choice
 * whose assistant message replies to the last user message ("You said: ..."), finish_reason
 * "stop" and the usage in words as tokens. A request without model or messages, with an unknown
 * role or a temperature outside 0..2 gets 400, a wrong bearer token (when the stand-in has one)
 * 401, both with the API's error object. Streaming is not offered.
 *
 * Run (after mvn compile): java -cp target/classes stubs/llm/LlmApiStub.java [port] [api token]
 */
public class LlmApiStub {

   private static final List<String> ROLES = List.of("system", "user", "assistant", "function", "tool", "developer");

   /** Starts the server on 127.0.0.1 at the port (0: any free port); token null accepts any caller. */
   public static HttpServer start(int port, String token) throws IOException {
      // Ids run chatcmpl-1, chatcmpl-2, ... for each started server, unlike the public API, which
      // gives random ids.
      AtomicLong ids = new AtomicLong();
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/v1/chat/completions", exchange -> {
         try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null && !("Bearer " + token).equals(auth)) {
               error(exchange, 401, "Incorrect API key provided", "invalid_api_key");
               return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
               error(exchange, 405, "Use POST", "invalid_request_error");
               return;
            }
            // The stream flag is never read, so a request with stream true still gets one JSON
            // body rather than the API's server-sent events.
            Map<String, Object> request = JsonParser.parse(exchange.getRequestBody().readAllBytes()).toMap();
            Object model = request.get("model");
            Object messages = request.get("messages");
            Object temperature = request.getOrDefault("temperature", 1.0);
            if (!(model instanceof String) || !(messages instanceof List) || ((List<?>) messages).isEmpty()) {
               error(exchange, 400, "'model' and 'messages' are required", "invalid_request_error");
               return;
            }
            if (!(temperature instanceof Number) || ((Number) temperature).doubleValue() < 0
                  || ((Number) temperature).doubleValue() > 2) {
               error(exchange, 400, "'temperature' must lie between 0 and 2", "invalid_request_error");
               return;
            }
            String last = null;
            long promptTokens = 0;
            for (Object m : (List<?>) messages) {
               Map<?, ?> message = (Map<?, ?>) m;
               if (!ROLES.contains(message.get("role"))) {
                  error(exchange, 400, "Invalid role: " + message.get("role"), "invalid_request_error");
                  return;
               }
               String content = String.valueOf(message.get("content"));
               promptTokens += words(content);
               if ("user".equals(message.get("role"))) {
                  last = content;
               }
            }
            String reply = last == null ? "How can I help?" : "You said: " + last;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("role", "assistant");
            answer.put("content", reply);
            answer.put("refusal", null);
            Map<String, Object> choice = new LinkedHashMap<>();
            choice.put("index", 0);
            choice.put("message", answer);
            choice.put("finish_reason", "stop");
            Map<String, Object> usage = new LinkedHashMap<>();
            usage.put("prompt_tokens", promptTokens);
            usage.put("completion_tokens", words(reply));
            usage.put("total_tokens", promptTokens + words(reply));
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("id", "chatcmpl-" + ids.incrementAndGet());
            response.put("object", "chat.completion");
            response.put("created", System.currentTimeMillis() / 1000);
            response.put("model", model);
            response.put("choices", List.of(choice));
            response.put("usage", usage);
            send(exchange, 200, JsonMapper.toJson(response));
         } catch (Exception e) {
            error(exchange, 400, "Invalid request: " + e.getMessage(), "invalid_request_error");
         }
      });
      server.start();
      return server;
   }

   /**
    * Counts whitespace-separated words, not the API's tokenizer tokens: "Hello there world" gives
    * 3.
    */
   private static long words(String text) {
      return text.isBlank() ? 0 : text.trim().split("\\s+").length;
   }

   private static void error(HttpExchange exchange, int status, String message, String type) throws IOException {
      send(exchange, status, JsonMapper.toJson(Map.of("error", Map.of("message", message, "type", type))));
   }

   private static void send(HttpExchange exchange, int status, String json) throws IOException {
      byte[] body = json.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
      exchange.close();
   }

   public static void main(String[] args) throws IOException {
      HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
      System.out.println("LLM API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1/chat/completions");
   }
}
