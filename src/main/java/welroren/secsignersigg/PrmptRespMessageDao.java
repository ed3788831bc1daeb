/*
 * Repository type for PrmptRespMessage entities that adds nothing to EntityRepository.
 */
package welroren.secsignersigg;

import welroren.ai.bo.PrmptRespMessage;

public interface PrmptRespMessageDao extends EntityRepository<PrmptRespMessage> {
}
