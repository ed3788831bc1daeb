package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.ai.bo.PrmptRespMessage;
import welroren.ai.bo.Prompt;
import welroren.ai.bo.PromptMessage;
import welroren.ai.bo.PromptResponse;
import welroren.ai.bo.PromptRoleType;

/**
 * This service generates chats using (external) LLMs.
 */
@ManagedService(server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class ChatGenerationService
{
   @Injected
   private LlmProviderService llmProviderService;
   @Injected
   private PromptDao promptRepository;
   @Injected
   private PromptResponseDao promptResponseRepository;
   @Injected
   private PromptMessageDao promptMessageRepository;
   @Injected
   private PrmptRespMessageDao promptResponseMessageRepository;

   /**
    * Generates a chat using the LLM that is identified by the supplied llmProviderId and either returns the
    * response from the LLM or throws an exception.
    * The prompt is persisted into the database before the LLM is queried. The response from the LLM is also saved.
    *
    * @param orgId         The ID of the organization that is generating the chat.
    * @param userId        The ID of the user that is generating the chat.
    * @param llmProviderId The ID of the LLM provider to use.
    * @param promptTO      The prompt to generate a chat for. Must not be null.
    * @return The first message of the response from the LLM.
    * @throws DatabaseException Thrown if the LLM provider with the llmProviderId does not exist in the database,
    *                           if saving the prompt, prompt messages, prompt response or response messages fails
    *                           or if the LLM did not return any messages.
    */
   public String generateChat(@NotNull Long orgId,
                              @NotNull Long userId,
                              @NotNull Long llmProviderId,
                              @NotNull PromptTO promptTO) throws DatabaseException
   {
      // Fail fast before any lookup or database write, so a null argument never leaves a partial
      // prompt behind.
      Objects.requireNonNull(orgId, "generateChat: orgId must not be null");
      Objects.requireNonNull(userId, "generateChat: userIdId must not be null");
      Objects.requireNonNull(llmProviderId, "generateChat: llmProviderId must not be null");
      Objects.requireNonNull(promptTO, "generateChat: prompt must not be null");

      // The provider is looked up by both orgId and llmProviderId; a null result aborts before
      // anything is persisted.
      LlmProviderTO llmProvider = llmProviderService.getLlmProvider(orgId, llmProviderId);
      if (llmProvider == null) {
         throw new DatabaseException("Cannot generate chat with LLM because selected llmProviderId " + llmProviderId
                                     + " does not exist in the database");
      }

      // The client is created before the prompt is saved, so a failure here leaves nothing in the
      // database.
      var llmClient = LlmClientFactory.createClient(llmProvider);

      // create a new prompt
      var prompt = new Prompt();
      prompt.setOrgId(orgId);
      prompt.setUserId(userId);
      prompt.setLlmProviderId(llmProviderId);
      prompt.setStream(promptTO.isStream());
      // Temperature is stored as an int in tenths and truncated, e.g. 0.7 becomes 7, 0.75 becomes
      // 7 and 1.0 becomes 10.
      prompt.setTemperature((int)(promptTO.getTemperature() * 10.0D));
      try {
         promptRepository.save(prompt);
      } catch (DaoException ex) {
         throw new DatabaseException("Could not generate chat with LLM because persisting the prompt into the database "
                                     + "failed", ex);
      }
      // The TO carries the prompt id from here on; the message and response rows use it as their
      // prompt reference, so this must run before either is written.
      promptTO.setPromptId(prompt.getId());

      // writes the prompt messages into the database
      writePromptMessagesIntoDatabase(promptTO);

      // queries the LLM
      PromptResponseTO promptResponseTO = llmClient.generate(promptTO);
      // In this case no response row is written, but the prompt and its messages stay stored.
      if (CollectionUtils.isNullOrEmpty(promptResponseTO.getMessages())) {
         throw new DatabaseException("The LLM did not return any messages for the prompt " + promptTO.getPromptId());
      }

      // writes the prompt response into the database and returns its first message
      writePromptResponseIntoDatabase(promptTO.getPromptId(), promptResponseTO);
      // Only the first message is returned; its value may be null, because null response values
      // are stored without content.
      return promptResponseTO.getMessages().get(0).getValue();
   }

   /**
    * Writes the complete list of prompt messages into the database.
    * <strong>Note:</strong> the assumption is made that the prompt has already been persisted into the database
    * and that {@link PromptTO#getPromptId()} is set and referencing to the prompt from the database.
    *
    * @param promptTO The prompt transfer object to get the messages from. Must not be null.
    * @throws DatabaseException Thrown if the persistence of the messages failed.
    */
   private final void writePromptMessagesIntoDatabase(@NotNull PromptTO promptTO) throws DatabaseException
   {
      Objects.requireNonNull(promptTO, "writePromptMessagesIntoDatabase: prompt must not be null");
      Objects.requireNonNull(promptTO.getMessages(), "writePromptMessagesIntoDatabase: prompt.getMessages() must not be null");
      // An empty message list writes nothing, and no save call is made.
      if (promptTO.getMessages().isEmpty()) {
         return;
      }

      // prepare a list of PromptMessage objects and save them to the database
      List<PromptMessage> promptMessages = new ArrayList<>();
      for (int i = 0; i < promptTO.getMessages().size(); i++) {
         var promptMessageValue = promptTO.getMessages().get(i);

         var promptMessage = new PromptMessage();
         promptMessage.setPromptId(promptTO.getPromptId());
         // The index is the list position, so the stored messages keep the prompt's order starting
         // at 0.
         promptMessage.setMessageIndex((long)i);
         promptMessage.setContent(promptMessageValue.getValue().getBytes(StandardCharsets.UTF_8));
         promptMessage.setPromptRoleTypeId(PromptRoleType.Role.fromName(promptMessageValue.getRoleName()).getId());

         promptMessages.add(promptMessage);
      }

      try {
         // All messages are saved in a single call.
         promptMessageRepository.save(promptMessages);
      } catch (DaoException ex) {
         throw new DatabaseException("Could not generate chat with LLM because persisting the prompt messages into the "
                                     + "database failed", ex);
      }
   }

   /**
    * Persists the prompt response into the database.
    * The prompt response's messages will be persisted too.
    *
    * @param promptId             The ID of the prompt that is referenced to. This should be the ID of the prompt
    *                             that was previously created.
    * @param promptResponseTO The prompt response in the internal format. Must not be null.
    * @throws DatabaseException Can be thrown if persisting the prompt response or its messages fails.
    */
   private final void writePromptResponseIntoDatabase(@NotNull Long promptId,
                                                      @NotNull PromptResponseTO promptResponseTO) throws DatabaseException
   {
      Objects.requireNonNull(promptId, "writePromptResponseIntoDatabase: promptId must not be null");
      Objects.requireNonNull(promptResponseTO, "writePromptResponseIntoDatabase: promptResponseTO must not be null");

      // create a new prompt response and fill values and save it into the database
      var promptResponse = TransferObjectMapper.mapInto(promptResponseTO, new PromptResponse());
      promptResponse.setPromptId(promptId);
      try {
         promptResponseRepository.save(promptResponse);
      } catch (DaoException ex) {
         throw new DatabaseException("Could not persist prompt response from prompt id " + promptId + " into database",
                                     ex);
      }

      // then save all prompt response messages into the database
      writePromptResponseMessagesIntoDatabase(promptId, promptResponseTO.getMessages());
   }

   /**
    * Writes all TOs of type {@link PromptResponseMessageTO} from
    * {@link PromptResponseTO#getMessages()} into the database. Each {@link PrmptRespMessage} gets the supplied
    * prompt id.
    * The message_index field will be set automatically with the index of the loop beginning at 0.
    *
    * @param promptId            The ID of the prompt that is referenced to. This should be the ID of the prompt
    *                            that was previously created.
    * @param promptResponseMessages The list of PromptResponseMessageTO objects. Must not be null.
    * @throws DatabaseException Can be thrown if persisting the messages failed.
    */
   private final void writePromptResponseMessagesIntoDatabase(@NotNull Long promptId,
                                                              @NotNull List<PromptResponseMessageTO> promptResponseMessages) throws DatabaseException
   {
      Objects.requireNonNull(promptId, "writePromptResponseMessagesIntoDatabase: promptId must not be null");
      Objects.requireNonNull(promptResponseMessages, "writePromptResponseMessagesIntoDatabase: promptResponseMessages must not be null");
      // An empty list writes nothing, and no save call is made.
      if (promptResponseMessages.isEmpty()) {
         return;
      }

      // prepare a list of PrmptRespMessage objects and save them to the database
      List<PrmptRespMessage> dtoMessages = new ArrayList<>();
      for (int i = 0; i < promptResponseMessages.size(); i++) {
         var responseMessageTO = promptResponseMessages.get(i);

         // Prompt id and index are set after mapping, so they replace whatever the mapper copied.
         var dtoMessage = TransferObjectMapper.mapInto(responseMessageTO, new PrmptRespMessage());
         dtoMessage.setPromptId(promptId);
         dtoMessage.setMessageIndex((long)i);
         // A null value leaves the content unset instead of failing.
         if (responseMessageTO.getValue() != null) {
            dtoMessage.setContent(responseMessageTO.getValue().getBytes(StandardCharsets.UTF_8));
         }
         dtoMessage.setPromptRoleTypeId(PromptRoleType.Role.fromName(responseMessageTO.getRoleName()).getId());

         dtoMessages.add(dtoMessage);
      }

      try {
         promptResponseMessageRepository.save(dtoMessages);
      } catch (DaoException ex) {
         throw new DatabaseException("Could not persist prompt response messages from prompt id " + promptId + " into database",
                                     ex);
      }
   }
}
