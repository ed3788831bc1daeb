/*
 * Carries a restoration code and a SecSign ID as required strings after the ClientInfoBase fields,
 * plus an optional password tagged 10026. Parsing requires both to be UTF8 strings in that order
 * and throws ParseException otherwise. Encoding writes them in the same order and adds the
 * password only when it is non-null.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class RestorationRequest extends ClientInfoBase {

    private String restorationCode; // required
    private String secSignId;  // required
    private String password; // optional


    public RestorationRequest(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        // The restoration code comes first and the SecSign ID second; this order must match
        // addRequiredFields or round trips swap the two values.
        Asn1Object object = sequence.get(nextIndex++);
        if (object instanceof Asn1Utf8String) {
            this.restorationCode = object.toString();
        } else {
            throw new ParseException("Parameter 'restorationCode' is not of type ASNUTF8String", 0);
        }

        object = sequence.get(nextIndex++);
        if (object instanceof Asn1Utf8String) {
            this.secSignId = object.toString();
        } else {
            throw new ParseException("Parameter 'secSignId' is not of type ASNUTF8String", 0);
        }
        return nextIndex;
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject taggedObject) throws ParseException {
        // Uses the same tag number as LoginRequest's password; a null decoded value is logged and
        // leaves the password as it was.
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
        sequence.add(new Asn1Utf8String(this.restorationCode));
        sequence.add(new Asn1Utf8String(this.secSignId));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        if (password != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(password), 10026, true));
        }
    }

    /**
     * Null when tag 10026 was absent from the parsed message.
     */
    public String getPassword() {
        return this.password;
    }

    public String getRestorationCode() {
        return this.restorationCode;
    }

    public String getSecSignId() {
        return this.secSignId;
    }

}
