/*
 * Holds one uploaded document of a portfolio as a base-class entity that also serves as a
 * FileEntry, so file handling can read its name, bytes and signed bytes through that interface.
 * The uploaded bytes and the signed result are kept side by side in two byte arrays, each with its
 * own file name. validate adds length checks to the base checks.
 */
package welroren.workflow.bo;

import java.nio.charset.StandardCharsets;

import welroren.secsignersigg.FileEntry;
import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/** A document of a workflow portfolio: the file as uploaded and, once signed, its signed version. */
public class WorkflDocument extends LoginSettingEntity implements FileEntry {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "portfolioId", "name", "originalFilename", "content",
         "signedContent", "signedFilename", "patternId" };

   private Long portfolioId;
   private String name;
   private String originalFilename;
   private byte[] content;
   private byte[] signedContent;
   private String signedFilename;
   private Long patternId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   @Override
   public void validate() throws ValidationException {
      super.validate();
      // The name is required; the two file names may be null, but when set they must not exceed
      // 255 characters.
      checkRequiredLength("name", getName(), 255);
      checkLength("originalFilename", getOriginalFilename(), 255);
      checkLength("signedFilename", getSignedFilename(), 255);
   }

   public Long getPortfolioId() {
      return portfolioId;
   }

   public void setPortfolioId(Long portfolioId) {
      this.portfolioId = portfolioId;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   /** The text of a plain-text document: its content in UTF-8. */
   public void setText(String text) {
      // Replaces the content bytes, and a null text clears them. For example "Grüße" becomes 7
      // bytes, since ü and ß take two bytes each in UTF-8.
      this.content = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
   }

   @Override
   public String getOriginalFilename() {
      return originalFilename;
   }

   public void setOriginalFilename(String originalFilename) {
      this.originalFilename = originalFilename;
   }

   @Override
   public byte[] getContent() {
      // Returns the array itself, not a copy, so changes the caller makes to it show up in the
      // entity.
      return content;
   }

   public void setContent(byte[] content) {
      this.content = content;
   }

   @Override
   public byte[] getSignedContent() {
      return signedContent;
   }

   /**
    * Stores the passed array as it is; content and signedContent are independent, so setting one
    * leaves the other untouched.
    */
   public void setSignedContent(byte[] signedContent) {
      this.signedContent = signedContent;
   }

   @Override
   public String getSignedFilename() {
      return signedFilename;
   }

   public void setSignedFilename(String signedFilename) {
      this.signedFilename = signedFilename;
   }

   @Override
   public Long getPatternId() {
      return patternId;
   }

   public void setPatternId(Long patternId) {
      this.patternId = patternId;
   }
}
