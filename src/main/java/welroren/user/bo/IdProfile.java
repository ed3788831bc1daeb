/*
 * Keeps a user's identification profile as named attributes in the inherited attribute store
 * rather than in fields. Setters go through setAttribute, and getters read with getAttribute and
 * cast to String. defAttributes hands the base class the full list of nineteen names. Several
 * attributes can only be written here: the two ids, the two verified flags, and the directory
 * values adObjectGUID and adObjectSid. setUpdateNullAttributes passes names on to the base class
 * for an update.
 */
package welroren.user.bo;

import welroren.mobile.bo.SecSignID;
import welroren.secsignersigg.LoginSettingEntity;

/** The identification profile of a user's SecSign ID: names, e-mail address, mobile phone number. */
public class IdProfile extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   /**
    * Every accessor below uses these exact spellings as keys, such as mobilPhoneNr and
    * emailAddressVerifd, so renaming an entry means changing its accessors too.
    */
   private static final String[] attributeNames = { "secSignIdId", "userIdId", "firstName", "lastName",
         "emailAddress", "mobilPhoneNr", "mobilPhoneNrVerifd", "emailAddressVerifd", "companyName", "department",
         "language", "city", "country", "zipCode", "state", "address1", "userPrincipalName", "adObjectGUID", "adObjectSid" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setSecSignId(SecSignID secSignId) {
      // Stores only the id of the given object, not the object. A null secSignId throws
      // NullPointerException at getId.
      setAttribute("secSignIdId", secSignId.getId());
   }

   public void setUserIdId(Long userIdId) {
      setAttribute("userIdId", userIdId);
   }

   public String getEmailAddress() {
      // The cast happens at each getter, so a non-String value under this key would throw
      // ClassCastException here.
      return (String) getAttribute("emailAddress");
   }

   public String getMobilPhoneNr() {
      return (String) getAttribute("mobilPhoneNr");
   }

   public void setMobilPhoneNr(String mobilPhoneNr) {
      setAttribute("mobilPhoneNr", mobilPhoneNr);
   }

   public void setMobilPhoneNrVerifd(Boolean verified) {
      // A Boolean, so null is stored as given and stays distinct from false.
      setAttribute("mobilPhoneNrVerifd", verified);
   }

   public String getFirstName() {
      return (String) getAttribute("firstName");
   }

   public void setFirstName(String firstName) {
      setAttribute("firstName", firstName);
   }

   public String getLastName() {
      return (String) getAttribute("lastName");
   }

   public void setLastName(String lastName) {
      setAttribute("lastName", lastName);
   }

   public String getCompanyName() {
      return (String) getAttribute("companyName");
   }

   public void setCompanyName(String companyName) {
      setAttribute("companyName", companyName);
   }

   public String getDepartment() {
      return (String) getAttribute("department");
   }

   public void setDepartment(String department) {
      setAttribute("department", department);
   }

   public String getLanguage() {
      return (String) getAttribute("language");
   }

   public void setLanguage(String language) {
      setAttribute("language", language);
   }

   public String getCity() {
      return (String) getAttribute("city");
   }

   public void setCity(String city) {
      setAttribute("city", city);
   }

   public String getCountry() {
      return (String) getAttribute("country");
   }

   public void setCountry(String country) {
      setAttribute("country", country);
   }

   public String getZipCode() {
      return (String) getAttribute("zipCode");
   }

   public void setZipCode(String zipCode) {
      setAttribute("zipCode", zipCode);
   }

   public String getState() {
      return (String) getAttribute("state");
   }

   public void setState(String state) {
      setAttribute("state", state);
   }

   public String getAddress1() {
      return (String) getAttribute("address1");
   }

   public void setAddress1(String address1) {
      setAttribute("address1", address1);
   }

   public String getUserPrincipalName() {
      return (String) getAttribute("userPrincipalName");
   }

   public void setUserPrincipalName(String userPrincipalName) {
      setAttribute("userPrincipalName", userPrincipalName);
   }

   public void setEmailAddress(String emailAddress) {
      setAttribute("emailAddress", emailAddress);
   }

   public void setEmailAddressVerifd(Boolean verified) {
      setAttribute("emailAddressVerifd", verified);
   }

   /**
    * Write-only here: there is no getter for this key or for adObjectSid.
    */
   public void setAdObjectGUID(String guid) {
      setAttribute("adObjectGUID", guid);
   }

   public void setAdObjectSid(String sid) {
      setAttribute("adObjectSid", sid);
   }

   /** The attributes an update sets to NULL (those the source left empty). */
   public void setUpdateNullAttributes(String[] attributes) {
      // The array is passed on as given to the inherited addNullFields.
      addNullFields(attributes);
   }
}
