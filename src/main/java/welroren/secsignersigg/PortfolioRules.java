package welroren.secsignersigg;

import welroren.workflow.bo.WorkflPortfolio;

/** Rules on the state of a workflow portfolio. */
public final class PortfolioRules {

   private PortfolioRules() {
   }

   /** Whether the portfolio may be started: not started yet and not deleted. */
   public static boolean isStartable(WorkflPortfolio pf) {
      return !BooleanUtils.isTrue(pf.isStarted()) && !BooleanUtils.isTrue(pf.isDeleted());
   }
}
