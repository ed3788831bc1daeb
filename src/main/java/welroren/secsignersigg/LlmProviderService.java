/*
 * Manages an org's LLM provider records through LlmProviderDao and removes dependent chatbots
 * through ChatbotDao. Reads fill an LlmProvider condition with the org id and map results into
 * LlmProviderTO through TransferObjectMapper. Creates check each TO, resolve its model type to an
 * ApiProvider and store that provider's id and normalized endpoint. createOrUpdateProviders loads
 * the org's providers once, updates those with known ids and passes the rest to
 * createLlmProviders. Deleting providers first deletes the chatbots that use them.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import welroren.ai.bo.LlmModelType;
import welroren.ai.bo.LlmProvider;

@ServiceBean(serverType = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class LlmProviderService {

	@Injected
	private LlmProviderDao llmProviderRepository;

	@Injected
	private ChatbotDao chatbotRepository;

	/**
	 * Returns null when the org has no provider with that id, including when the id belongs to
	 * another org.
	 */
	@Nullable
	public LlmProviderTO getLlmProvider(@NotNull Long orgId, @NotNull Long llmProviderId) throws DatabaseException {
		Objects.requireNonNull(orgId, "Get LLM provider: orgId must not be null");
		Objects.requireNonNull(llmProviderId, "Get LLM provider: llmProviderId must not be null");

		LlmProvider llmProvider = new LlmProvider();
		llmProvider.setId(llmProviderId);
		llmProvider.setOrgId(orgId);

		LlmProvider foundLlmProvider;
		try {
			foundLlmProvider = this.llmProviderRepository.findFirst(llmProvider);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to get LLM provider with id " + llmProviderId, e);
		}

		return foundLlmProvider != null ? TransferObjectMapper.mapInto(foundLlmProvider, new LlmProviderTO()) : null;
	}

	@NotNull
	public List<LlmProviderTO> getAllLlmProviders(@NotNull Long orgId) throws DatabaseException {
		Objects.requireNonNull(orgId, "getAll: orgId must not be null");

		LlmProvider llmProvider = new LlmProvider();
		llmProvider.setOrgId(orgId);
		// Results come back sorted by the provider id column.
		llmProvider.setOrderBy("llmProviderId");

		List<LlmProvider> foundLlmProviders;
		try {
			foundLlmProviders = this.llmProviderRepository.findAll(llmProvider);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to get all LLM providers of org " + orgId, e);
		}

		return TransferObjectMapper.toTransferObjects(foundLlmProviders, LlmProviderTO::new);
	}

	/**
	 * Each TO needs a model type and timeout that are not null, and a model and base URL that are
	 * not empty; any failure throws before the batch insert, so none of the batch is stored.
	 */
	public void createLlmProviders(@NotNull Long orgId, @NotNull List<LlmProviderTO> llmProviderTOs) throws DatabaseException {
		Objects.requireNonNull(orgId, "createLlmProvider: orgId must not be null");
		Objects.requireNonNull(llmProviderTOs, "createLlmProvider: llmProviderTOs must not be null");

		if (llmProviderTOs.isEmpty()) {
			return;
		}

		List<LlmProvider> llmProviders = new ArrayList<>();

		for (LlmProviderTO llmProviderTO : llmProviderTOs) {
			Objects.requireNonNull(llmProviderTO.getModelType(), "createLlmProvider: llmProviderTO.getModelType() must not be null");
			Objects.requireNonNull(llmProviderTO.getTimeout(), "createLlmProvider: llmProviderTO.getTimeout() must not be null");

			if (StringUtils.isEmpty(llmProviderTO.getModel())) {
				throw new IllegalArgumentException("Cannot create LLM provider with an empty model string");
			}

			if (StringUtils.isEmpty(llmProviderTO.getBaseUrl())) {
				throw new IllegalArgumentException("Cannot create LLM provider with an empty base url");
			}

			// The stored model type is taken from the resolved ApiProvider rather than copied from
			// the TO.
			LlmModelType.ApiProvider apiProvider = LlmModelType.ApiProvider.fromId(llmProviderTO.getModelType());

			LlmProvider llmProvider = new LlmProvider();
			llmProvider.setOrgId(orgId);
			llmProvider.setModel(llmProviderTO.getModel());
			llmProvider.setModelType(apiProvider.getId());
			// The base URL is stored in the form normalizeEndpoint gives for this provider type,
			// the same step the update path applies.
			llmProvider.setBaseUrl(apiProvider.normalizeEndpoint(llmProviderTO.getBaseUrl()));
			llmProvider.setApiToken(llmProviderTO.getApiToken());
			llmProvider.setTimeout(llmProviderTO.getTimeout());

			llmProviders.add(llmProvider);
		}

		try {
			this.llmProviderRepository.insertAll(llmProviders);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to create new LLM provider", e);
		}
	}

	/**
	 * A TO with a null id, or an id not among the org's providers, is created; known ids are
	 * updated one by one before any create.
	 */
	public void createOrUpdateProviders(@NotNull Long orgId, @NotNull List<LlmProviderTO> llmProviderList) throws DatabaseException {
		Objects.requireNonNull(orgId, "createOrUpdateProvider: orgId must not be null");
		Objects.requireNonNull(llmProviderList, "createOrUpdateProvider: providerList must not be null");

		if (llmProviderList.isEmpty()) {
			return;
		}

		Map<Long, LlmProviderTO> existingProviders = getAllLlmProviders(orgId).stream()
				.collect(Collectors.toMap(LlmProviderTO::getId, Function.identity()));

		Map<Boolean, List<LlmProviderTO>> partitionedProviders = llmProviderList.stream().collect(Collectors.partitioningBy(
				ref -> existingProviders.containsKey(ref.getId())
		));

		//UPDATE
		List<LlmProviderTO> providersToUpdate = partitionedProviders.get(true);
		for (LlmProviderTO providerToUpdate : providersToUpdate) {
			LlmProvider condition = new LlmProvider();
			condition.setOrgId(orgId);
			condition.setId(providerToUpdate.getId());

			// mapInto copies the TO, then the base URL is overwritten with its normalized form and
			// the token column is left out, so updates keep the stored API token.
			LlmProvider theseValues = TransferObjectMapper.mapInto(providerToUpdate, new LlmProvider());
			theseValues.setBaseUrl(LlmModelType.ApiProvider.fromId(providerToUpdate.getModelType()).normalizeEndpoint(providerToUpdate.getBaseUrl()));
			theseValues.addIgnoredColumn("apiToken");

			try {
				this.llmProviderRepository.update(condition, theseValues);
			} catch (RepositoryException e) {
				throw new DatabaseException("Error while trying to update LLM provider " + providerToUpdate.getId(), e);
			}
		}

		//CREATE
		createLlmProviders(orgId, partitionedProviders.get(false));
	}

	/**
	 * Returns the value from the provider delete call; an empty list returns 0 without touching
	 * the database.
	 */
	public long deleteLlmProviders(@NotNull Long orgId, @NotNull List<Long> llmProviderIds) throws DatabaseException {
		Objects.requireNonNull(orgId, "deleteLlmProvider: orgId must not be null");
		Objects.requireNonNull(llmProviderIds, "deleteLlmProvider: llmProviderIds must not be null");

		if (llmProviderIds.isEmpty()) {
			return 0;
		}

		try {
			// Chatbots that reference the providers are removed first, so none is left pointing at
			// a deleted provider; if this step fails, no provider is deleted.
			this.chatbotRepository.deleteChatbotsByLlmProviderIds(orgId, llmProviderIds);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to delete LLM providers with id " + llmProviderIds + " while trying to delete chatbots", e);
		}

		try {
			return this.llmProviderRepository.deleteLlmProvidersByIds(orgId, llmProviderIds);
		} catch (RepositoryException e) {
			throw new DatabaseException("Error while trying to delete LLM providers with id " + llmProviderIds, e);
		}
	}
}
