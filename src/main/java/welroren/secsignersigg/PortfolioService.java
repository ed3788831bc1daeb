package welroren.secsignersigg;

import welroren.workflow.bo.WorkflPortfolio;

/** Reads the workflow portfolios. */
public class PortfolioService extends LocatedService<WorkflPortfolio> {

   @Override
   protected WorkflPortfolio createEmptyEntity() {
      return new WorkflPortfolio();
   }

   /** The portfolio; 404 if there is none. */
   public WorkflPortfolio getPortfolio(Long id) throws ConflictException {
      return findPortfolio(id, true);
   }

   /** The portfolio, or null (mandatory: 404) if there is none. */
   public WorkflPortfolio findPortfolio(Long id, boolean mandatory) throws ConflictException {
      WorkflPortfolio pf = find(id, null, null);
      if (pf == null && mandatory)
         throw new ConflictException("No workflow portfolio with ID '" + id + "' found", 404);
      return pf;
   }
}
