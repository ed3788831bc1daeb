package welroren.secsignersigg;

/**
 * An e-mail as built from an e-mail pattern: its subject, body and format (plain text or HTML), the
 * pattern (and type) it comes from and the kind of mail (which sender settings apply).
 */
public class MailSettings {

   /** The kind of mail. */
   public enum Type {
      SECSIGNID, ADMIN, SERVER
   }

   private Type type;
   private Integer patternTypeId;
   private Long emailPatternId;
   private String subject;
   private byte[] body;
   private Boolean plainText;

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

   public String getSubject() {
      return subject;
   }

   public byte[] getBody() {
      return body;
   }

   public Boolean getPlainText() {
      return plainText;
   }
}
