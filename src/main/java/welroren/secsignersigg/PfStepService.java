package welroren.secsignersigg;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import welroren.workflow.bo.WflPfStepSigner;
import welroren.workflow.bo.WorkflPfStep;
import welroren.workflow.bo.WorkflPortfolio;

/** Reads the portfolio steps and who signs in them. */
public class PfStepService extends LocatedService<WorkflPfStep> {

   @Override
   protected WorkflPfStep createEmptyEntity() {
      return new WorkflPfStep();
   }

   /** The portfolio's current step, or null. */
   public WorkflPfStep getCurrentStep(WorkflPortfolio pf, Long userId) throws ConflictException {
      return findById(pf.getCurrentStepId());
   }

   public WorkflPfStep findById(Long id) throws ConflictException {
      return findById(id, false);
   }

   /** The step, or null (mandatory: 404) if there is none. */
   public WorkflPfStep findById(Long id, boolean mandatory) throws ConflictException {
      WorkflPfStep step = find(id, null, null);
      if (step == null && mandatory)
         throw new ConflictException("No workflow portfolio step with ID '" + id + "' found", 404);
      return step;
   }

   /** Whether the step is one of the portfolio's and the user signs in it. */
   public boolean hasStepAccess(WorkflPortfolio pf, Long userId, WorkflPfStep step) throws ConflictException {
      return Objects.equals(step.getPortfolioId(), pf.getId()) && !getStepSigners(step, userId).isEmpty();
   }

   /** The signer entries of the step that name the user or one of the user's groups. */
   public List<WflPfStepSigner> getStepSigners(WorkflPfStep step, Long userId) throws ConflictException {
      return read(conn -> {
         Set<Long> groups = new GroupMembershipLoader(getAppContext(), getOptions()).loadGroups(userId, conn);
         return new StepSignerDao(getAppContext(), getOptions()).findSigners(step.getId(), step.getPortfolioId(), conn)
               .stream().filter(s -> Objects.equals(s.getUserId(), userId) || groups.contains(s.getGroupId()))
               .collect(Collectors.toList());
      });
   }

   /** The user's pending signer entry of the step, else the first one, or null. */
   public WflPfStepSigner getStepSigner(WorkflPortfolio pf, WorkflPfStep step, Long userId) throws ConflictException {
      List<WflPfStepSigner> signers = getStepSigners(step, userId);
      return signers.stream().filter(WflPfStepSigner::isPending).findFirst().orElse(signers.isEmpty() ? null : signers.get(0));
   }
}
