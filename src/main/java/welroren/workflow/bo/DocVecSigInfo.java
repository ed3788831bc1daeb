package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/**
 * Where a document stored on the KI server (its document vector) was signed, and by whom: the
 * signer and the signature field's page and position, so that similar documents can be prepared
 * alike.
 */
public class DocVecSigInfo extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "docVectorId", "signerName", "signerType", "page", "posX", "posY",
         "width", "height" };

   private Long docVectorId;
   private String signerName;
   private Integer signerType;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   @Override
   public void validate() throws ValidationException {
      super.validate();
      checkNotNull("docVectorId", docVectorId);
      checkLength("signerName", signerName, 255);
   }

   public void setDocVectorId(Long docVectorId) {
      this.docVectorId = docVectorId;
   }

   public void setSignerName(String signerName) {
      this.signerName = signerName;
   }
}
