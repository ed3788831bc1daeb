/*
 * Ties the protocol settings to an organisation through its one attribute, orgId, which this class
 * gives no accessor.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The protocol settings of a tenant's workflows. */
public class WorkflProtConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId" };

   private Long orgId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
