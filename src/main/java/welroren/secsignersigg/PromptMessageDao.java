/*
 * Repository type for PromptMessage entities that adds nothing to EntityRepository.
 */
package welroren.secsignersigg;

import welroren.ai.bo.PromptMessage;

public interface PromptMessageDao extends EntityRepository<PromptMessage> {
}
