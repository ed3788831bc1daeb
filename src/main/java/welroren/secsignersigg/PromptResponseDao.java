package welroren.secsignersigg;

import welroren.ai.bo.PromptResponse;

/** Repository contract for PromptResponse. It adds nothing beyond EntityRepository. */
public interface PromptResponseDao extends EntityRepository<PromptResponse> {
}
