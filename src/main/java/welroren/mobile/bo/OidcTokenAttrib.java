/*
 * Describes a claim that this server's ID tokens carry for an organisation. Its orgId lives in the
 * base class's attribute store under the key "orgId" and is cast to Long when read.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A claim that this server's ID tokens carry. */
public class OidcTokenAttrib extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "claimName" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }
}
