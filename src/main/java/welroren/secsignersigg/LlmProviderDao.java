package welroren.secsignersigg;

import java.sql.Types;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.ai.bo.LlmProvider;

/**
 * LlmProvider repository with an organization-scoped bulk delete by id.
 */
public interface LlmProviderDao extends EntityRepository<LlmProvider> {
    /**
     * Deletes all LlmProvider identified by given ids for given orgId.
     *
     * @param orgId organizationId, must not be null
     * @param llmProviderIds list of llm provider ids, must not be null. If empty this method does nothing but
     *                   returning 0 as delete count.
     * @return number of deleted llm providers
     * @throws RepositoryException if the delete pattern cannot be built or deleting fails
     */
    default long deleteLlmProvidersByIds(@NotNull Long orgId, @NotNull Collection<Long> llmProviderIds) throws RepositoryException {
        Objects.requireNonNull(orgId, "LlmProviderRepository.deleteObjects: orgId must not be null");
        Objects.requireNonNull(llmProviderIds, "LlmProviderRepository.deleteObjects: llmProviderIds must not be null");

        // An empty collection returns 0 before any filter is built, so nothing is deleted.
        if (llmProviderIds.isEmpty()) {
            return 0L;
        }

        // Matches only this organization's providers whose llmProviderId is in the list. Chatbots
        // that reference them are not removed here; ChatbotDao.deleteChatbotsByLlmProviderIds
        // handles those.
        final LlmProvider pattern = new LlmProvider();
        pattern.setOrgId(orgId);
        try {
            pattern.addInFilter("llmProviderId", Types.VARCHAR, llmProviderIds);
        } catch (DaoException pE) {
            throw new RepositoryException("Error while trying to build pattern to delete LlmProviders by id", pE);
        }

        return this.deleteByFilter(pattern);
    }
}
