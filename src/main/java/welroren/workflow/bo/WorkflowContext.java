/*
 * A context entity that lists orgId and name as its attributes; it keeps orgId in a field and
 * declares no accessor of its own.
 */
package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A named workflow context of a tenant. */
public class WorkflowContext extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name" };

   private Long orgId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }
}
