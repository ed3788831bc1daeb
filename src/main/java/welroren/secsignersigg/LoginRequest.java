/*
 * Adds a required user id and an optional password, tagged 10026, to the ClientInfoBase encoding.
 * The user id follows the version number directly, and the password is written only when set.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * LoginRequest which contains a user-id + password request from the device.
 */
public class LoginRequest extends ClientInfoBase {

    private String userId; //required
    private String password; //optional

    public LoginRequest(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        // A user id of another type aborts parsing with a ParseException, while a missing password
        // is only logged.
        Asn1Object object = sequence.get(nextIndex++);
        if (object instanceof Asn1Utf8String) {
            this.userId = object.toString();
        } else {
            throw new ParseException("Parameter 'userID' is not of type ASNUTF8String", 0);
        }
        return nextIndex;
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject taggedObject) throws ParseException {
        // Tag 10026 is claimed here before the superclass sees it; any other tag falls through to
        // ClientInfoBase.
        if (taggedObject.getTagNumber() == 10026) {
            Asn1Utf8String asn1Utf8StringPassword = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
            if (asn1Utf8StringPassword != null) {
                this.password = asn1Utf8StringPassword.toString();
            } else {
                Log.log("Could not parse parameter tagged as 'password'.");
            }
        } else {
            super.parseOptionalField(taggedObject);
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new Asn1Utf8String(this.userId));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        if (password != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(password), 10026, true));
        }
    }

    public String getUserId() {
        // Returns the id lower-cased with the JVM default locale, so "Alice" comes back as
        // "alice". The stored value, which addRequiredFields encodes, keeps its original case.
        return this.userId == null ? null : this.userId.toLowerCase();
    }

    public String getPassword() {
        return this.password;
    }
}
