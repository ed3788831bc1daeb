package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A user contingent (table UserContingent): a pool of signatures and identifications of an
 * organisation, or of a tenant's pool, managed by its admin (a SecSign ID id).
 */
public class UserContingent extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "tenantId", "admin" };

   private Long orgId;
   private Long tenantId;
   private Long admin;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getUserContingentId() {
      return getId();
   }

   public Long getOrgId() {
      return orgId;
   }

   public Long getTenantId() {
      return tenantId;
   }

   public Long getAdmin() {
      return admin;
   }

   public void setAdmin(Long admin) {
      this.admin = admin;
   }
}
