package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.WflPfStepSigner;

/** The signers of the portfolio steps. */
public class StepSignerDao extends ResponseReader<WflPfStepSigner> {

   public StepSignerDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WflPfStepSigner createEmptyEntity() {
      return new WflPfStepSigner();
   }

   /** The signers of the step in the portfolio, in the order they were added. */
   public List<WflPfStepSigner> findSigners(Long stepId, Long portfolioId, Connection conn) throws SQLException {
      WflPfStepSigner example = new WflPfStepSigner();
      example.setAttribute("stepId", stepId);
      example.setAttribute("portfolioId", portfolioId);
      example.setOrderBy("A.WflPfStepSignerId");
      return selectByExample(example, conn);
   }
}
