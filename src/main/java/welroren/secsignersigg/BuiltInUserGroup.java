/*
 * Gives each built-in group constant the fixed name under which that group is known, so code can
 * refer to a group by constant rather than by its text.
 */
package welroren.secsignersigg;

/** The built-in user groups that the permission and login groups stand for, by group name. */
public enum BuiltInUserGroup {

   SIGNATURE_GROUP_PORTAL_API("Signature Portal API"),
   SIGNATURE_GROUP_BULK_SIGNATURE("Bulk Signature"),
   SIGNATURE_GROUP_SEAL_CONFIG_ADMIN("Seal Configuration Administrator"),
   SIGNATURE_GROUP_AUTOMATIC_SIGNATURE_POSITION("Automatic Signature Position"),
   SIGNATURE_GROUP_ARCHIVE_MAINTAINER("Archive Maintainer"),
   SIGNATURE_GROUP_ARCHIVE_USER("Archive User"),
   SIGNATURE_GROUP_ARCHIVE_VIEWER("Archive Viewer"),
   SIGNATURE_VERIFICATION_GROUP_PORTAL_API("Signature Verification API"),
   PORTAL_DOWNLOAD_GROUP_PORTAL_API("Portal Download API"),
   AUTH_GROUP_PWD("Password Login"),
   AUTH_GROUP_SECSIGNID_TWO_FACTOR("SecSign ID Two-Factor Login"),
   AUTH_GROUP_SMS_OTP_WITH_PW("SMS OTP with Password Login"),
   AUTH_GROUP_TOTP_WITH_PW("TOTP with Password Login"),
   AUTH_GROUP_TWOSTEP_PWD_SECSIGNID("Two-Step Password and SecSign ID Login"),
   GROUP_TENANT_ADMIN("Tenant Administrator"),
   GROUP_IDENTIFICATION_SERVICE("Identification Service");

   /**
    * Set once per constant; the constants and their names are fixed when the enum loads.
    */
   private final String groupName;

   BuiltInUserGroup(String groupName) {
      this.groupName = groupName;
   }

   /** The name of the user group (table UserGroup, column Name). */
   public String getGroupName() {
      return groupName;
   }

   /**
    * Returns the group name, not the constant's name that name() gives: for example,
    * AUTH_GROUP_PWD.getName() is "Password Login", while AUTH_GROUP_PWD.name() is
    * "AUTH_GROUP_PWD".
    */
   public String getName() {
      return getGroupName();
   }
}
