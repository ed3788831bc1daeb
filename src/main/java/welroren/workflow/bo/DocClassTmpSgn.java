package welroren.workflow.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

/**
 * A signer of the documents of a classification template: a user (by SecSign ID name) or an
 * external signer (by e-mail address). First and last name are looked up, not stored.
 */
public class DocClassTmpSgn extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "docClassTemplateId", "signerName", "signerType", "signerIndex" };

   private Long docClassTemplateId;
   private String signerName;
   private Integer signerType;
   private Integer signerIndex;
   private transient String firstName;
   private transient String lastName;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   @Override
   public void validate() throws ValidationException {
      super.validate();
      checkNotNull("docClassTemplateId", docClassTemplateId);
      checkRequiredLength("signerName", signerName, 255);
      checkNotNull("signerType", signerType);
   }

   public void setDocClassTemplateId(Long docClassTemplateId) {
      this.docClassTemplateId = docClassTemplateId;
   }

   public String getSignerName() {
      return signerName;
   }

   public void setSignerName(String signerName) {
      this.signerName = signerName;
   }

   /** A SignerType value: 1 user, 2 external. */
   public Integer getSignerType() {
      return signerType;
   }

   public void setSignerType(Integer signerType) {
      this.signerType = signerType;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }
}
