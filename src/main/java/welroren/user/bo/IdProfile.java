package welroren.user.bo;

import welroren.mobile.bo.SecSignID;
import welroren.secsignersigg.LoginSettingEntity;

/** The identification profile of a user's SecSign ID: names, e-mail address, mobile phone number. */
public class IdProfile extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "secSignIdId", "userIdId", "firstName", "lastName",
         "emailAddress", "mobilPhoneNr", "mobilPhoneNrVerifd" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setSecSignId(SecSignID secSignId) {
      setAttribute("secSignIdId", secSignId.getId());
   }

   public void setUserIdId(Long userIdId) {
      setAttribute("userIdId", userIdId);
   }

   public String getFirstName() {
      return (String) getAttribute("firstName");
   }

   public String getLastName() {
      return (String) getAttribute("lastName");
   }

   public String getEmailAddress() {
      return (String) getAttribute("emailAddress");
   }

   public String getMobilPhoneNr() {
      return (String) getAttribute("mobilPhoneNr");
   }

   public void setMobilPhoneNr(String mobilPhoneNr) {
      setAttribute("mobilPhoneNr", mobilPhoneNr);
   }

   public void setMobilPhoneNrVerifd(Boolean verified) {
      setAttribute("mobilPhoneNrVerifd", verified);
   }
}
