/*
 * Authentication group for SMS one-time password with password, tied to the SMS OTP verification
 * endpoint.
 */
package welroren.secsignersigg;

public class SmsOtpPasswordAuthGroup extends AuthGroup {

    public SmsOtpPasswordAuthGroup() {
        super(BuiltInUserGroup.AUTH_GROUP_SMS_OTP_WITH_PW, "50012569", "50012570",
                "welroren.secsignid.rest.v2.SmsOtp.verifySmsOtp");
    }

    /**
     * Returns false for every context, whatever features are enabled.
     */
    @Override
    protected boolean isPermitted(AppContext context) {
        return false;
    }

}
