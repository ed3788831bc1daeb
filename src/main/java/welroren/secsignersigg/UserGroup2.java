package welroren.secsignersigg;

/** The built-in user groups, each with the group name it is stored under. */
public enum UserGroup2 {

   AUTH_GROUP_PWD("Password Login"),
   AUTH_GROUP_SECSIGNID_TWO_FACTOR("SecSign ID Two-Factor Login"),
   AUTH_GROUP_SMS_OTP_WITH_PW("SMS OTP with Password Login"),
   AUTH_GROUP_TOTP_WITH_PW("TOTP with Password Login"),
   AUTH_GROUP_TWOSTEP_PWD_SECSIGNID("Two-Step Password and SecSign ID Login");

   private final String groupName;

   UserGroup2(String groupName) {
      this.groupName = groupName;
   }

   public String getGroupName() {
      return groupName;
   }

   public String getName() {
      return groupName;
   }
}
