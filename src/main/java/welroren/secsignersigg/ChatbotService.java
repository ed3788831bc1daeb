/*
 * Keeps an org's chatbot records through ChatbotDao and produces welcome messages through
 * ChatGenerationService. Reads fill a Chatbot condition with the org id, and the chatbot id for
 * single reads, then convert each result into a ChatbotTO. Writes check each TO, convert it back
 * to a Chatbot and pass it to the repository, turning RepositoryException into DatabaseException.
 * createOrUpdateChatbots loads the org's current chatbots once, splits the input into updates and
 * creates, checks names against that loaded set, and hands the creates to createChatbots.
 * generateWelcomeMessage reads one chatbot through getChatbot and either returns its stored text
 * or asks the generator for one.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import welroren.ai.bo.Chatbot;
import welroren.ai.bo.PromptRoleType;

@ServiceBean(serverType = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class ChatbotService {

	/**
	 * Used as a query-by-example store: a Chatbot with only some fields set serves as the filter
	 * for find and update calls.
	 */
	@Injected
	private ChatbotDao chatbotRepository;

	/**
	 * Only generateWelcomeMessage calls this, and only when the chatbot asks for a generated
	 * message.
	 */
	@Injected
	private ChatGenerationService welcomeMessageGenerator;

	/**
	 * Returns null when no chatbot of that org has the id, so an id that belongs to another org
	 * also gives null; userId is only checked for null.
	 */
	@Nullable
	public ChatbotTO getChatbot(@NotNull Long orgId, @NotNull Long userId, @NotNull Long chatbotId) throws DatabaseException {
		Objects.requireNonNull(orgId, "ChatbotService.get: orgId must not be null");
		Objects.requireNonNull(userId, "ChatbotService.get: userIdId must not be null");
		Objects.requireNonNull(chatbotId, "ChatbotService.get: chatbotId must not be null");

		// Only org and id are set, so findFirst matches on exactly these two fields.
		Chatbot condition = new Chatbot();
		condition.setOrgId(orgId);
		condition.setId(chatbotId);

		Chatbot foundChatbot;
		try {
			foundChatbot = this.chatbotRepository.findFirst(condition);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to get Chatbot " + chatbotId + " from org " + orgId, e);
		}

		return foundChatbot != null ? ChatbotTO.convertBoToTo(foundChatbot, new ChatbotTO()) : null;
	}

	/**
	 * The query filters by org alone; userId is checked for null but not used, so every chatbot of
	 * the org is returned, or an empty list if there is none.
	 */
	@NotNull
	public List<ChatbotTO> getAllChatbots(@NotNull Long orgId, @NotNull Long userId) throws DatabaseException {
		Objects.requireNonNull(orgId, "ChatbotService.getAll: orgId must not be null");
		Objects.requireNonNull(userId, "ChatbotService.getAll: userIdId must not be null");

		Chatbot condition = new Chatbot();
		condition.setOrgId(orgId);

		List<Chatbot> foundChatbots;
		try {
			foundChatbots = this.chatbotRepository.findAll(condition);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to get all Chatbots of org " + orgId, e);
		}

		return foundChatbots.stream().map(myChatbot -> ChatbotTO.convertBoToTo(myChatbot, new ChatbotTO())).collect(Collectors.toList());
	}

	/**
	 * Every chatbot in the list is created in the given org, owned by userId and marked active, no
	 * matter what the TOs carry for these fields.
	 */
	public void createChatbots(@NotNull Long orgId, @NotNull Long userId, @NotNull List<ChatbotTO> chatbotTOs) throws DatabaseException {
		Objects.requireNonNull(orgId, "ChatbotService.createChatbots: orgId must not be null");
		Objects.requireNonNull(userId, "ChatbotService.createChatbots: userIdId must not be null");
		Objects.requireNonNull(chatbotTOs, "ChatbotService.createChatbots: chatbotTOs must not be null");

		// An empty list returns before any repository call.
		if (chatbotTOs.isEmpty()) {
			return;
		}

		List<Chatbot> chatbots = new ArrayList<>();

		for (ChatbotTO chatbotTO : chatbotTOs) {
			Objects.requireNonNull(chatbotTO.getName(), "createChatbots: chatbotTO.getName() must not be null");
			Objects.requireNonNull(chatbotTO.getLlmProviderId(), "createChatbots: chatbotTO.getLlmProviderId() must not be null");

			// the temperature must lie within a fixed range
			if (chatbotTO.getTemperature() != null && (chatbotTO.getTemperature() < 0.0 || chatbotTO.getTemperature() > 2.0)) {
				// The bounds are inclusive: 0.0 and 2.0 pass, while -0.1 or 2.1 reach this throw;
				// a null temperature skips the check.
				throw new IllegalArgumentException("Cannot create chatbot because temperature " + chatbotTO.getTemperature()
						+ " is out of allowed range: " + 0.0 + " - " + 2.0);
			}

			Chatbot chatbot = ChatbotTO.convertToBo(chatbotTO, new Chatbot());
			// These are set after conversion so they override whatever convertToBo copied from the
			// TO.
			chatbot.setOrgId(orgId);
			chatbot.setOwnerUserId(userId);
			chatbot.setActive(Boolean.TRUE);

			chatbots.add(chatbot);
		}

		// Every entry is checked in the loop above before this single batch insert, so one bad
		// entry throws before any row of the batch is written.
		try {
			this.chatbotRepository.insertAll(chatbots);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to create new LLM provider", e);
		}
	}

	/**
	 * A TO whose id is null, or not among the org's chatbots, is created; one whose id is found is
	 * updated. Name clashes throw ConflictException with 409.
	 */
	public void createOrUpdateChatbots(@NotNull Long orgId, @NotNull Long userId, @NotNull List<ChatbotTO> chatbotTOs) throws DatabaseException, ConflictException {
		Objects.requireNonNull(orgId, "ChatbotService.createOrUpdateChatbots: orgId must not be null");
		Objects.requireNonNull(userId, "ChatbotService.createOrUpdateChatbots: userIdId must not be null");
		Objects.requireNonNull(chatbotTOs, "ChatbotService.createOrUpdateChatbots: chatbotList must not be null");

		if (chatbotTOs.isEmpty()) {
			return;
		}

		// Built once from the database and not refreshed, so the name checks below compare against
		// the stored state, not against other entries of the input list.
		Map<Long, ChatbotTO> existingChatbots = getAllChatbots(orgId, userId).stream()
				.collect(Collectors.toMap(ChatbotTO::getId, Function.identity()));

		// The true list holds updates and the false list holds creates; for example, with stored
		// ids {1, 2}, inputs with ids 2, 7 and null split into [2] and [7, null].
		Map<Boolean, List<ChatbotTO>> partitionedChatbots = chatbotTOs.stream().collect(Collectors.partitioningBy(
				chatbotTO -> existingChatbots.containsKey(chatbotTO.getId())
		));

		//UPDATE
		List<ChatbotTO> chatbotsToUpdate = partitionedChatbots.get(true);
		for (ChatbotTO chatbotTO : chatbotsToUpdate) {
			// The chatbot's own stored record is left out of the comparison, so renaming chatbot 1
			// from "Support" to "support" passes.
			if (hasDuplicateName(existingChatbots, chatbotTO)) {
				throw new ConflictException("Can not update chatbot because name " + chatbotTO.getName() + " is already used by another chatbot", 409);
			}

			// the temperature must lie within a fixed range
			if (chatbotTO.getTemperature() != null && (chatbotTO.getTemperature() < 0.0 || chatbotTO.getTemperature() > 2.0)) {
				throw new IllegalArgumentException("Cannot update chatbot because temperature " + chatbotTO.getTemperature()
						+ " is out of allowed range: " + 0.0 + " - " + 2.0);
			}

			Chatbot condition = new Chatbot();
			condition.setOrgId(orgId);
			condition.setId(chatbotTO.getId());

			Chatbot theseValues = ChatbotTO.convertToBo(chatbotTO, new Chatbot());
			// The stored API token is left unchanged by an update, even when the TO carries a
			// value for it.
			theseValues.addIgnoredColumn("apiToken");

			try {
				this.chatbotRepository.update(condition, theseValues);
			} catch (RepositoryException e) {
				throw new DatabaseException("Error while trying to update LLM provider " + chatbotTO.getLlmProviderId(), e);
			}
		}

		//CREATE
		List<ChatbotTO> newChatbots = partitionedChatbots.get(false);
		// All new names are checked before createChatbots runs, so a clash with a stored name
		// stops the whole create step before any insert.
		for (ChatbotTO chatbotTO : newChatbots) {
			if (hasDuplicateName(existingChatbots, chatbotTO)) {
				throw new ConflictException("Can not create new chatbot with name '" + chatbotTO.getName() + "' because name is already in use by another chatbot", 409);
			}
		}
		createChatbots(orgId, userId, partitionedChatbots.get(false));
	}

	/**
	 * The comparison ignores case and skips the stored entry with the same id; a TO with a null id
	 * is compared with every stored chatbot, so a new "SUPPORT" clashes with a stored "Support".
	 */
	private static boolean hasDuplicateName(Map<Long, ChatbotTO> existingChatbots, ChatbotTO chatbotTO) {
		return existingChatbots.values().stream()
				.filter(existing -> chatbotTO.getId() == null || !existing.getId().equals(chatbotTO.getId()))
				.map(ChatbotTO::getName)
				.anyMatch(name -> name.equalsIgnoreCase(chatbotTO.getName()));
	}

	/**
	 * The disable flag wins over the generate flag. Without generation the stored welcome text is
	 * returned as is; with generation that text becomes the user prompt.
	 */
	@Nullable
	public String generateWelcomeMessage(@NotNull Long orgId, @NotNull Long userId, @NotNull Long chatbotId) throws DatabaseException {
		Objects.requireNonNull(orgId, "ChatbotService.generateWelcomeMessage: orgId must not be null");
		Objects.requireNonNull(userId, "ChatbotService.generateWelcomeMessage: userIdId must not be null");
		Objects.requireNonNull(chatbotId, "ChatbotService.generateWelcomeMessage: chatbotId must not be null");

		// A missing chatbot makes requireNonNull throw NullPointerException with this message, not
		// return null.
		ChatbotTO chatbot = Objects.requireNonNull(getChatbot(orgId, userId, chatbotId), () -> "Did not find any chatbot with id " + chatbotId + " in the database");

		if (chatbot.isDisableWelcomeMsg()) {
			Log.debug("Will not generate or get a static welcome message for Chatbot " + chatbotId + " because isDisableWelcomeMsg is set to true");
			return null;
		}

		if (!chatbot.isGenerateWelcomeMsg()) {
			Log.debug("Will not generate the welcome message for Chatbot " + chatbotId + " because isGenerateWelcomeMsg is set to false, so using static message");
			return chatbot.getWelcomeMessage();
		}

		List<PromptRoleValue> promptRoles = new ArrayList<>();
		boolean hasUserMessage = false;
		// The system prompt is optional; an empty one adds no SYSTEM entry.
		if (StringUtils.isNotEmpty(chatbot.getSystemPrompt())) {
			promptRoles.add(new PromptRoleValue(PromptRoleType.Role.SYSTEM, chatbot.getSystemPrompt()));
		}
		if (StringUtils.isNotEmpty(chatbot.getWelcomeMessage())) {
			hasUserMessage = true;
			promptRoles.add(new PromptRoleValue(PromptRoleType.Role.USER, chatbot.getWelcomeMessage()));
		}

		// Without a welcome text nothing is generated and null is returned, even when a system
		// prompt exists.
		if (!hasUserMessage) {
			return null;
		}

		// A chatbot stored without a temperature is sent the chat API's default of 1.0.
		PromptTO prompt = new PromptTO(promptRoles, chatbot.getTemperature() != null ? chatbot.getTemperature() : 1.0);
		return this.welcomeMessageGenerator.generateChat(orgId, userId, chatbot.getLlmProviderId(), prompt);
	}

	/**
	 * Delete all chatbots of the org which have the specified id
	 *
	 * @param orgId      Id of the org
	 * @param userId     Id of the user
	 * @param chatbotIds Ids of the chatbots to delete
	 * @throws DatabaseException if the chatbots could not be deleted
	 */
	public void deleteChatbots(@NotNull Long orgId, @NotNull Long userId, @NotNull Collection<Long> chatbotIds) throws DatabaseException {
		Objects.requireNonNull(orgId, "deleteChatbots: orgId must not be null");
		Objects.requireNonNull(userId, "deleteChatbots: userIdId must not be null");
		Objects.requireNonNull(chatbotIds, "deleteChatbots: chatbotIds must not be null");

		// An empty collection returns before any repository call.
		if (chatbotIds.isEmpty()) {
			return;
		}

		try {
			// Deletion is scoped to orgId, so ids of chatbots in other orgs are not matched.
			this.chatbotRepository.deleteChatbotsByIds(orgId, chatbotIds);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to delete chatbots", e);
		}
	}
}
