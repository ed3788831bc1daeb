package welroren.secsignersigg;

/**
 * An e-mail to be sent, as built from an e-mail pattern: subject, body, language, the pattern it
 * comes from and the kind of mail (which sender settings apply).
 */
public class MailSettings {

   /** The kind of mail. */
   public enum Type {
      SECSIGNID, ADMIN, SERVER
   }

   private Type type;
   private Integer patternTypeId;
   private Long emailPatternId;
   private Long orgId;
   private Long groupId;
   private Long languageId;
   private Boolean plainText;
   private String subject;
   private byte[] body;

   public Type getType() {
      return type;
   }

   public void setType(Type type) {
      this.type = type;
   }

   public Integer getPatternTypeId() {
      return patternTypeId;
   }

   public Long getEmailPatternId() {
      return emailPatternId;
   }

   public void setEmailPatternId(Long emailPatternId) {
      this.emailPatternId = emailPatternId;
   }

   public Long getOrgId() {
      return orgId;
   }

   public Long getGroupId() {
      return groupId;
   }

   public Long getLanguageId() {
      return languageId;
   }

   public Boolean getPlainText() {
      return plainText;
   }

   public String getSubject() {
      return subject;
   }

   public byte[] getBody() {
      return body;
   }
}
