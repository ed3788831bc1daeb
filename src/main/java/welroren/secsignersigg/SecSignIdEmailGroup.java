/*
 * Supplies the default email group for SecSign ID pattern types: a fixed map from pattern type ID
 * to template file name, the group's name, code and type, and the mail type each message gets. The
 * base class uses the map's key set to route pattern types to this group, and merges the file
 * names with the server group's to find templates. Message building calls createSettings and then
 * applyGroupSettings, in that order.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains the default email group for SecSign ID related email pattern types.
 */
class SecSignIdEmailGroup extends DefaultEmailGroup {

    /**
     * The list with filenames of all standard-patterns
     */
    private static final Map<Integer, String> patternFileNames;

    static {
        // Each value is a template base name; the base class looks it up under
        // "emailpattern/pattern/" and adds "_en", "_de" or "_" plus a language code for the
        // language variants.
        Map<Integer, String> map = new HashMap<>();
        map.put(1, "01_e-mail_address_validation");
        map.put(2, "02_lock_secsign_id");
        map.put(3, "03_restoration_code_validation");
        map.put(9, "09_account_created");
        map.put(10, "10_otp_per_mail");
        map.put(11, "11_account_for_intern_user_created");
        map.put(13, "13_account_imported");
        map.put(14, "14_init_password_for_generated_certificate");
        map.put(15, "15_signup_invitation");
        map.put(16, "16_password_forgotten");
        map.put(17, "17_sending_otp_by_mail_with_url_link");
        map.put(42, "42_confirm_otp_to_register_account");
        map.put(43, "43_confirm_otp_to_reset_password");
        map.put(49, "49_softkey_will_expire");
        map.put(50, "50_timestamp_quota_will_expire");
        map.put(54, "54_requested_certificate_issued");
        map.put(55, "55_smartcard_renewal_invitation");
        map.put(56, "56_general_confirmtion_with_sms_otp");
        map.put(57, "57_new_telephone_number_confirmation_with_sms_otp");
        map.put(58, "58_restoration_code_by_sms");
        map.put(59, "59_changed_mobile_phone_number");
        map.put(60, "60_login_permissions_verification");
        map.put(61, "61_signature_contingent_invitation");
        map.put(65, "65_certificate_signing_request");
        map.put(66, "66_softkey_download_link");
        map.put(67, "67_requested_certificate_rejected");
        map.put(68, "68_general_confirmation_with_mail_otp");
        map.put(74, "74_2fa_activation_link");

        // Wrapped as unmodifiable because getPatternTypeIds hands out this map's key set directly,
        // so callers cannot change which types belong to the group.
        patternFileNames = Collections.unmodifiableMap(map);
    }

    /**
     * Gets the map with the file names of the email templates.
     *
     * @return the map with the file names, whereas the key is the ID of the pattern type.
     */
    public static Map<Integer, String> getPatternFileNames() {
        return SecSignIdEmailGroup.patternFileNames;
    }

    @Override
    protected Set<Integer> getPatternTypeIds() {
        // checkGroup compares the size of this set with the pattern types found in the database
        // and throws if they differ, so adding a key here needs a matching pattern type row.
        return patternFileNames.keySet();
    }

    @Override
    protected String getGroupName() {
        return "SecSign ID Default EMail Group";
    }

    @Override
    protected String getGroupCode() {
        return "SecSignIDDefaultEMailGroup";
    }

    @Override
    public int getGroupType() {
        // The base class stores this value on the default group it creates and uses it to find
        // that group and its sibling groups in an org.
        return 2;
    }

    @Override
    protected MailSettings applyGroupSettings(MailSettings mailSettings) {
        MailSettings.Type mailSettingsType =
            MailSettings.Type.SECSIGNID;

        // Only type 60 switches to ADMIN; every other type keeps SECSIGNID.
        switch (mailSettings.getPatternTypeId()) {
            case 60:
                mailSettingsType = MailSettings.Type.ADMIN;
                break;
            default:
                break;
        }

        mailSettings.setType(mailSettingsType);

        return mailSettings;
    }

    @Override
    protected MailSettings createSettings() {
        // buildMessage fills this fresh object from the pattern before applyGroupSettings sets its
        // type.
        return new MailSettings();
    }

}
