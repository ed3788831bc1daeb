/*
 * A portfolio step entity whose one attribute, its portfolio id, is exposed only through a getter.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A step of a workflow portfolio. */
public class WorkflPfStep extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "portfolioId" };

   private Long portfolioId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getPortfolioId() {
      return portfolioId;
   }
}
