/*
 * Starts an LLM stub and a server on an in-memory H2 database once, then runs each test on its own
 * connection and request container, which are rolled back and closed afterwards. The tests call
 * the provider, chatbot and chat services and check both their return values and the rows they
 * leave, read through the count helper with direct SQL. The assertions expect the stub to answer
 * with "You said: " followed by the prompt text, and to reject a wrong API token with 401.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import llm.LlmApiStub;
import welroren.ai.bo.LlmProvider;

/** LLM providers, chatbots, welcome messages and chats against the LLM stand-in; entity handler. */
class AiTest {

   static Server server;
   static HttpServer llm;
   Connection conn;
   ComponentContainer.Request components;

   @BeforeAll
   static void start() throws Exception {
      // Port 0 lets the stub take a free port, which the tests later read from its address; it
      // accepts the token sk-test.
      llm = LlmApiStub.start(0, "sk-test");
      Properties settings = new Properties();
      settings.setProperty("server.port", "0");
      // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so it
      // lasts across all tests.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:aitest;DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      // The server stops before the stub; stop(0) closes the stub without waiting for open
      // exchanges.
      server.stop();
      llm.stop(0);
   }

   @BeforeEach
   void open() throws Exception {
      conn = server.getAppContext().openConnection();
      // The container is opened on this test's connection, so the services it hands out work
      // inside what close rolls back.
      components = server.getContainer().openRequest(conn, null);
   }

   @AfterEach
   void close() throws Exception {
      // Rolling back before closing drops what a test wrote but did not commit, so each test
      // starts from the same data.
      conn.rollback();
      conn.close();
   }

   /** Stores a provider of org 1 pointing at the stand-in and returns its id. */
   Long provider(String token) throws Exception {
      // The URL given ends in /v1/chat/completions; the first test checks that it is stored cut
      // back to host and port with a trailing slash.
      LlmProviderService providers = components.get(LlmProviderService.class);
      providers.createLlmProviders(1L, List.of(TransferObjectMapper.mapInto(Map.of("model", "stub-model", "timeout", 10,
            "modelType", 1, "apiToken", token,
            "baseUrl", "http://127.0.0.1:" + llm.getAddress().getPort() + "/v1/chat/completions"), new LlmProviderTO())));
      List<LlmProviderTO> all = providers.getAllLlmProviders(1L);
      // Takes the last provider in the list as the new one, which relies on getAllLlmProviders
      // listing it last.
      return all.get(all.size() - 1).getId();
   }

   Long chatbot(String name, Long providerId, Map<String, Object> more) throws Exception {
      // Copies into a HashMap because Map.of is immutable; keys in more then override the
      // defaults, e.g. temperature 2.5 replaces 0.7.
      Map<String, Object> values = new java.util.HashMap<>(Map.of("name", name, "llmProviderId", providerId, "temperature", 0.7));
      values.putAll(more);
      ChatbotService chatbots = components.get(ChatbotService.class);
      chatbots.createOrUpdateChatbots(1L, 1L, List.of(TransferObjectMapper.mapInto(values, new ChatbotTO())));
      // Looks the chatbot up by exact name; if none matches, get() throws NoSuchElementException.
      return chatbots.getAllChatbots(1L, 1L).stream().filter(c -> c.getName().equals(name)).findFirst().get().getId();
   }

   long count(String sql, Object... params) throws Exception {
      try (PreparedStatement st = conn.prepareStatement(sql)) {
         for (int i = 0; i < params.length; i++) {
            // JDBC parameters count from 1, hence i + 1.
            st.setObject(i + 1, params[i]);
         }
         try (ResultSet rs = st.executeQuery()) {
            // Reads the first column of the first row; if the query returns no row, getLong fails
            // instead of returning 0.
            rs.next();
            return rs.getLong(1);
         }
      }
   }

   @Test
   void providerAdminNormalisesUrlUpdatesAndDeletesWithItsChatbots() throws Exception {
      LlmProviderService providers = components.get(LlmProviderService.class);
      Long id = provider("sk-test");
      LlmProviderTO stored = providers.getLlmProvider(1L, id);
      assertEquals("http://127.0.0.1:" + llm.getAddress().getPort() + "/", stored.getBaseUrl());
      assertEquals("sk-test", stored.getApiToken());
      // Organisation 2 gets null for a provider of organisation 1.
      assertNull(providers.getLlmProvider(2L, id));
      providers.createOrUpdateProviders(1L, List.of(TransferObjectMapper.mapInto(Map.of("id", id, "model", "other",
            "timeout", 5, "modelType", 1, "baseUrl", stored.getBaseUrl(), "apiToken", "changed"), new LlmProviderTO())));
      assertEquals("other", providers.getLlmProvider(1L, id).getModel());
      // The update changed the model but not the token: sk-test is kept although "changed" was
      // sent.
      assertEquals("sk-test", providers.getLlmProvider(1L, id).getApiToken());
      // A provider with modelType 2 sent without an apiToken is refused.
      assertThrows(IllegalArgumentException.class, () -> providers.createLlmProviders(1L, List.of(TransferObjectMapper.mapInto(
            Map.of("model", "m", "timeout", 5, "modelType", 2, "baseUrl", "http://x/"), new LlmProviderTO()))));
      chatbot("Doomed", id, Map.of());
      // Deleting the provider returns 1 and leaves no chatbot pointing at it; an empty id list
      // deletes nothing and returns 0.
      assertEquals(1, providers.deleteLlmProviders(1L, List.of(id)));
      assertEquals(0, count("SELECT COUNT(*) FROM Chatbot WHERE llmProviderId = ?", id));
      assertEquals(0, providers.deleteLlmProviders(1L, List.of()));
   }

   @Test
   void chatbotAdminKeepsTenthsAndRefusesDuplicateNamesAndBadTemperature() throws Exception {
      ChatbotService chatbots = components.get(ChatbotService.class);
      Long providerId = provider("sk-test");
      Long id = chatbot("Helpdesk", providerId, Map.of("systemPrompt", "Be terse"));
      // Temperature is stored in tenths: 0.7 is kept as 7 and read back as 0.7.
      assertEquals(7, count("SELECT temperature FROM Chatbot WHERE ChatbotId = ?", id));
      ChatbotTO to = chatbots.getChatbot(1L, 1L, id);
      assertEquals(0.7, to.getTemperature());
      assertEquals("Be terse", to.getSystemPrompt());
      assertTrue(to.getActive());
      // Names clash regardless of case: HELPDESK against Helpdesk gives a conflict with code 409.
      ConflictException dup = assertThrows(ConflictException.class, () -> chatbot("HELPDESK", providerId, Map.of()));
      assertEquals(409, dup.getErrorCode());
      // Temperatures of 2.5 on create and -0.5 on update are refused, and the stored 7 stays
      // unchanged.
      assertThrows(IllegalArgumentException.class, () -> chatbot("Hot", providerId, Map.of("temperature", 2.5)));
      assertThrows(IllegalArgumentException.class, () -> chatbot("Helpdesk", providerId, Map.of("id", id, "temperature", -0.5)));
      assertEquals(7, count("SELECT temperature FROM Chatbot WHERE ChatbotId = ?", id));
      chatbots.deleteChatbots(1L, 1L, List.of(id));
      assertNull(chatbots.getChatbot(1L, 1L, id));
   }

   @Test
   void welcomeMessageIsStaticGeneratedOrNone() throws Exception {
      ChatbotService chatbots = components.get(ChatbotService.class);
      Long providerId = provider("sk-test");
      // Without generateWelcomeMsg the stored text is returned as it is.
      assertEquals("Welcome!", chatbots.generateWelcomeMessage(1L, 1L,
            chatbot("Static", providerId, Map.of("welcomeMessage", "Welcome!"))));
      // With generateWelcomeMsg the text goes to the stub as a prompt and the stub's answer is
      // returned.
      assertEquals("You said: Greet the user", chatbots.generateWelcomeMessage(1L, 1L,
            chatbot("Generated", providerId, Map.of("welcomeMessage", "Greet the user", "generateWelcomeMsg", true))));
      // disableWelcomeMsg wins over a set message and gives null.
      assertNull(chatbots.generateWelcomeMessage(1L, 1L,
            chatbot("Silent", providerId, Map.of("welcomeMessage", "x", "disableWelcomeMsg", true))));
      chatbots.createChatbots(1L, 1L, List.of(TransferObjectMapper.mapInto(Map.of("name", "Plain", "llmProviderId", providerId,
            "welcomeMessage", "Hi", "generateWelcomeMsg", true), new ChatbotTO())));
      ChatbotTO plain = chatbots.getAllChatbots(1L, 1L).stream().filter(c -> c.getName().equals("Plain")).findFirst().get();
      // Created through createChatbots without a temperature, the chatbot reads null and still
      // gets a generated welcome message.
      assertNull(plain.getTemperature());
      assertEquals("You said: Hi", chatbots.generateWelcomeMessage(1L, 1L, plain.getId()));
      // An unknown chatbot id ends in a NullPointerException rather than a null result.
      assertThrows(NullPointerException.class, () -> chatbots.generateWelcomeMessage(1L, 1L, -1L));
   }

   @Test
   void chatIsStoredWithPromptMessagesAndResponse() throws Exception {
      ChatGenerationService chats = components.get(ChatGenerationService.class);
      Long providerId = provider("sk-test");
      PromptTO prompt = new PromptTO(List.of(new PromptRoleValue(welroren.ai.bo.PromptRoleType.Role.SYSTEM, "Be terse"),
            new PromptRoleValue(welroren.ai.bo.PromptRoleType.Role.USER, "Say hi")), 0.7);
      // The call stores the prompt and sets its id on the passed PromptTO, which the checks below
      // read.
      assertEquals("You said: Say hi", chats.generateChat(1L, 1L, providerId, prompt));
      Long promptId = prompt.getPromptId();
      assertEquals(7, count("SELECT temperature FROM Prompt WHERE PromptId = ?", promptId));
      // The two messages' role type ids add up to 3, the stub reports 4 request tokens, and one
      // response message with role type 4 and finish reason stop is stored.
      assertEquals(3, count("SELECT SUM(promptRoleTypeId) FROM PromptMessage WHERE promptId = ?", promptId));
      assertEquals(4, count("SELECT requestTokens FROM PromptResponse WHERE promptId = ?", promptId));
      assertEquals(1, count("SELECT COUNT(*) FROM PrmptRespMessage WHERE promptRoleTypeId = 4 AND finishReason = 'stop'"
            + " AND promptId = ?", promptId));
      // An unknown provider id gives a DatabaseException.
      assertThrows(DatabaseException.class, () -> chats.generateChat(1L, 1L, -1L, prompt));
      // a wrong API token: the prompt is stored, the chat fails
      DatabaseException failed = assertThrows(DatabaseException.class,
            () -> chats.generateChat(1L, 1L, provider("wrong"), prompt));
      // The stub's 401 reply appears in the exception message, which is also passed as the
      // assertion's failure text.
      assertTrue(failed.getMessage().contains("401"), failed.getMessage());
   }

   @Test
   void entityHandlerAssignsAndRemoves() throws Exception {
      EntityHandler handler = components.get(EntityHandler.class);
      LlmProvider row = new LlmProvider();
      row.setModel("m");
      row.setBaseUrl("http://127.0.0.1/");
      row.setTimeout(1);
      row.setModelType(1);
      // assignEntity stores the row under organisation 7 and sets its id, which the count then
      // finds.
      handler.assignEntity(7L, new EntityRecord(row));
      assertEquals(1, count("SELECT COUNT(*) FROM LlmProvider WHERE orgId = 7 AND LlmProviderId = ?", row.getId()));
      handler.removeEntity(new EntityKey(LlmProvider.class, row.getId()));
      assertEquals(0, count("SELECT COUNT(*) FROM LlmProvider WHERE orgId = 7"));
      // Removing the same key a second time throws IllegalStateException.
      assertThrows(IllegalStateException.class, () -> handler.removeEntity(new EntityKey(LlmProvider.class, row.getId())));
   }
}
