/*
 * Holds one e-mail pattern row: its organisation, pattern type, group and language keys, a name,
 * flags for customisation and plain text, the subject, and a body kept as raw bytes. All values
 * sit in Java fields with plain accessors, and defAttributes returns the static list of nine
 * attribute names for the base class.
 */
package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** An e-mail pattern of a group in one language: subject and body, HTML or plain text. */
public class EMailPattern extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "patternTypeId", "groupId", "patternName", "customized",
         "plainText", "languageId", "subject", "body" };

   private Long orgId;
   /**
    * Integer, matching the id that EMailPttrnType.getPatternTypeId narrows from its Long entity
    * id.
    */
   private Integer patternTypeId;
   private Long groupId;
   private String patternName;
   private Boolean customized;
   private Boolean plainText;
   private Long languageId;
   private String subject;
   /**
    * Bytes rather than a String, so the body carries no charset here; whoever reads or writes it
    * decides the encoding.
    */
   private byte[] body;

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

   public Integer getPatternTypeId() {
      return patternTypeId;
   }

   public void setPatternTypeId(Integer patternTypeId) {
      this.patternTypeId = patternTypeId;
   }

   public Long getGroupId() {
      return groupId;
   }

   public void setGroupId(Long groupId) {
      this.groupId = groupId;
   }

   public String getPatternName() {
      return patternName;
   }

   public void setPatternName(String patternName) {
      this.patternName = patternName;
   }

   public void setCustomized(Boolean customized) {
      this.customized = customized;
   }

   public Boolean getPlainText() {
      return plainText;
   }

   public void setPlainText(Boolean plainText) {
      this.plainText = plainText;
   }

   public Long getLanguageId() {
      return languageId;
   }

   /**
    * Takes a primitive long, so null cannot be set through this setter; the value is boxed into
    * the Long field.
    */
   public void setLanguageId(long languageId) {
      this.languageId = languageId;
   }

   public String getSubject() {
      return subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public byte[] getBody() {
      return body;
   }

   public void setBody(byte[] body) {
      this.body = body;
   }
}
