/*
 * Reads an organisation's per-field edit flags by name from the inherited attribute store, each
 * cast to Boolean. defAttributes gives the base class the names, with orgId first. Only getters
 * exist, so values reach this object only through the base class.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * An organisation's ID profile settings (table IdProfileConf): per field, whether users edit it
 * themselves (then an identity provider's value does not overwrite it).
 */
public class IdProfileConf extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   /**
    * The e-mail flag is stored under emailEdit, not emailAddressEdit, and getEmailAddressEdit
    * reads that key.
    */
   private static final String[] attributeNames = { "orgId", "emailEdit", "lastNameEdit", "firstNameEdit",
         "companyNameEdit", "departmentEdit", "languageEdit", "mobilPhoneNrEdit", "cityEdit", "countryEdit", "zipCodeEdit",
         "stateEdit", "address1Edit" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Boolean getEmailAddressEdit() {
      // The result may be null when no value is stored; unboxing it to boolean would throw
      // NullPointerException.
      return (Boolean) getAttribute("emailEdit");
   }

   public Boolean getLastNameEdit() {
      return (Boolean) getAttribute("lastNameEdit");
   }

   public Boolean getFirstNameEdit() {
      return (Boolean) getAttribute("firstNameEdit");
   }

   public Boolean getCompanyNameEdit() {
      return (Boolean) getAttribute("companyNameEdit");
   }

   public Boolean getDepartmentEdit() {
      return (Boolean) getAttribute("departmentEdit");
   }

   public Boolean getLanguageEdit() {
      return (Boolean) getAttribute("languageEdit");
   }

   public Boolean getMobilPhoneNrEdit() {
      return (Boolean) getAttribute("mobilPhoneNrEdit");
   }

   public Boolean getCityEdit() {
      return (Boolean) getAttribute("cityEdit");
   }

   public Boolean getCountryEdit() {
      return (Boolean) getAttribute("countryEdit");
   }

   public Boolean getZipCodeEdit() {
      return (Boolean) getAttribute("zipCodeEdit");
   }

   public Boolean getStateEdit() {
      return (Boolean) getAttribute("stateEdit");
   }

   public Boolean getAddress1Edit() {
      return (Boolean) getAttribute("address1Edit");
   }
}
