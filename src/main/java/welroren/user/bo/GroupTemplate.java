package welroren.user.bo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A group template of an organisation (table GroupTemplate): a name, a description and the ids
 * of the generic user groups (UserGroup rows of the organisation) that it stands for, stored
 * comma-separated.
 */
public class GroupTemplate extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "description", "genericUserGroupIds" };

   private Long orgId;
   private String genericUserGroupIds;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return orgId;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   /** The generic user group ids; empty when there are none. */
   public List<String> getGenericUserGroupIdsList() {
      return genericUserGroupIds == null || genericUserGroupIds.isEmpty() ? new ArrayList<>()
            : new ArrayList<>(Arrays.asList(genericUserGroupIds.split(",")));
   }

   /** Sets the generic user group ids (null: none given). */
   public void setGenericUserGroupIdsList(List<String> ids) {
      this.genericUserGroupIds = ids == null ? null : String.join(",", ids);
   }
}
