package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A logo of an organisation's theme: its type (which logo) and the file it is served as. */
public class OrgThemeImage extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "type", "fileName" };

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

   public Integer getType() {
      return (Integer) getAttribute("type");
   }

   public String getFileName() {
      return (String) getAttribute("fileName");
   }
}
