package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A metadata entry of a portfolio: its name and its label (a text id). */
public class WorkflPfMetaData extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "portfolioId", "label", "name" };

   private Long portfolioId;
   private String label;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getLabel() {
      return label;
   }
}
