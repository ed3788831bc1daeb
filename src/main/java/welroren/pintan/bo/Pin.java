package welroren.pintan.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A PIN/TAN account entry: the name of the external account and its password. */
public class Pin extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "extAccountName", "password", "userIdId" };

   private String extAccountName;
   private String password;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getExtAccountName() {
      return extAccountName;
   }

   public void setExtAccountName(String extAccountName) {
      this.extAccountName = extAccountName;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   /** The user the account belongs to. */
   public Long getUserIdId() {
      return (Long) getAttribute("userIdId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }

   public void setSortOrder(String sortOrder) {
      setOrderBy(sortOrder);
   }

   /** The most rows a select returns (0: all). */
   public void setMaxBoNr(long maxBoNr) {
      setMaxResults(maxBoNr);
   }
}
