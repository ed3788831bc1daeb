/*
 * Holds one row of an organisation's e-mail pattern groups as a LoginSettingEntity. The
 * organisation and group type keys, a code, the default flag and the creation and modification
 * dates sit in plain Java fields. defAttributes gives the base class the names the entity's
 * attributes are listed under.
 */
package welroren.bo;

import java.util.Date;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A group of e-mail patterns of an organisation. Each group type has one default group per
 * organisation (defaultGroup = TRUE), which holds the patterns shipped with the server.
 */
public class EMailGroup extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   /**
    * Eight names shared by every instance; "name" and "description" have no field of their own in
    * this class.
    */
   private static final String[] attributeNames = { "orgId", "groupType", "code", "name", "description",
         "defaultGroup", "creationDate", "modificationDate" };

   private Long orgId;
   private Long groupType;
   private String code;
   /**
    * Boolean rather than boolean, so it can be null as well as TRUE or FALSE.
    */
   private Boolean defaultGroup;
   private Date creationDate;
   private Date modificationDate;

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

   public Long getGroupType() {
      return groupType;
   }

   public void setGroupType(Long groupType) {
      this.groupType = groupType;
   }

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public void setDefaultGroup(Boolean defaultGroup) {
      this.defaultGroup = defaultGroup;
   }

   public Date getCreationDate() {
      return creationDate;
   }

   public void setCreationDate(Date creationDate) {
      this.creationDate = creationDate;
   }

   public Date getModificationDate() {
      return modificationDate;
   }

   public void setModificationDate(Date modificationDate) {
      this.modificationDate = modificationDate;
   }
}
