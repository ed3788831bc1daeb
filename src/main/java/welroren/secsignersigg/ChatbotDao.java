package welroren.secsignersigg;

import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.ai.bo.Chatbot;

/**
 * Chatbot repository whose bulk deletes are always limited to a single organization.
 */
public interface ChatbotDao extends EntityRepository<Chatbot> {
    /**
     * Deletes all Chatbot identified by given ids for given orgId.
     *
     * @param orgId organizationId, must not be null
     * @param chatbotIds list of chatbot ids, must not be null. If empty this method does nothing but
     *                   returning 0 as delete count.
     * @return number of deleted chatbots
     * @throws RepositoryException if the delete pattern cannot be built or deleting fails
     */
    default long deleteChatbotsByIds(@NotNull Long orgId, @NotNull Collection<Long> chatbotIds) throws RepositoryException {
        Objects.requireNonNull(orgId, "ChatbotRepository.deleteObjects: orgId must not be null");
        Objects.requireNonNull(chatbotIds, "ChatbotRepository.deleteObjects: chatbotIds must not be null");

        // An empty id collection returns 0 before any filter is built, so nothing is deleted.
        if (chatbotIds.isEmpty()) {
            return  0L;
        }

        // Matches only this organization's rows whose chatbotId is in the given ids. Matching ids
        // that belong to other organizations are left alone.
        final Chatbot pattern = new Chatbot();
        pattern.setOrgId(orgId);
        try {
            pattern.addInFilter("chatbotId", Types.VARCHAR, chatbotIds);
        } catch (DaoException pE) {
            // A failure while building the filter is rethrown with the ids in the message.
            throw new RepositoryException("Error while building pattern to delete chatbots with ids " + chatbotIds, pE);
        }
        return this.deleteByFilter(pattern);
    }


    /**
     * Deletes all Chatbots referencing one of given llm provider ids.
     * 
     * @param orgId organization id, must not be null
     * @param llmProviderIds list of llm provider ids of which referencing chatbots must be deleted. Must not be null.
     *                       If empty, this method does nothing.
     *                       
     * @throws RepositoryException in case of errors (original Exceptions will be wrapped in this one)
     */
    default void deleteChatbotsByLlmProviderIds(@NotNull Long orgId, @NotNull List<Long> llmProviderIds) throws RepositoryException {
        Objects.requireNonNull(orgId, "ChatbotRepository.deleteChatbotsByLlmProviderId: orgId must not be null");
        Objects.requireNonNull(llmProviderIds, "ChatbotRepository.deleteChatbotsByLlmProviderIds: llmProviderIds must not be null");

        // An empty list returns before any filter is built, so nothing is deleted.
        if (llmProviderIds.isEmpty()) {
            return;
        }

        // Same organization-scoped pattern, filtered on llmProviderId instead of chatbotId.
        final Chatbot pattern = new Chatbot();
        pattern.setOrgId(orgId);

        try {
            pattern.addInFilter("llmProviderId", Types.VARCHAR, llmProviderIds);
        } catch (DaoException pE) {
            throw new RepositoryException("Error while trying to build pattern to delete chatbots with llm provider ids " + llmProviderIds, pE);
        }

        // The delete count is discarded here.
        this.deleteByFilter(pattern);
    }
}
