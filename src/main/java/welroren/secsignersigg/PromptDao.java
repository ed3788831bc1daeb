package welroren.secsignersigg;

import welroren.ai.bo.Prompt;

/** Repository contract for Prompt. It adds nothing beyond EntityRepository. */
public interface PromptDao extends EntityRepository<Prompt> {
}
