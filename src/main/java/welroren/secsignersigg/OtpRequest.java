/*
 * Builds an OTP message as a ServerResponse that also carries a user identity and a SecSign ID,
 * followed by two tagged boolean flags. The constructor fixes the message code at 47, and encoding
 * appends both strings after the result code.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * OTP message carrying a user identity and a SecSign ID.
 */
public class OtpRequest extends ServerResponse {

    private String userIdentity; //required
    private String secSignId; //required
    private boolean skipRestoreOtp;
    private boolean sentBySms;


    public OtpRequest(int resultCode, String userIdentity, String secSignId) {
        super(resultCode);
        // ServerResponse(int) sets code 0 and version 1; this call then replaces the code and
        // leaves version 1.
        this.setCode(47);
        this.userIdentity = userIdentity;
        this.secSignId = secSignId;
    }


    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new Asn1Utf8String(userIdentity));
        sequence.add(new Asn1Utf8String(secSignId));
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
        Asn1Boolean asnSkipRestoreOTP;
        Asn1Boolean asnSentBySms;
        // Tags 122 and 124 are decoded here. A null decoded value is logged and leaves the flag
        // unchanged, and other tags go to ServerResponse.
        switch (tagged.getTagNumber()) {
            case 122: //tag122
                asnSkipRestoreOTP = (Asn1Boolean) tagged.getObject(Asn1.BOOLEAN);
                if (asnSkipRestoreOTP != null) {
                    this.skipRestoreOtp = asnSkipRestoreOTP.getValue();
                } else {
                    Log.log("Could parameter tagged as 'asnSkipRestoreOTP' is null.");
                }
                break;
            case 124: //tag124
                asnSentBySms = (Asn1Boolean) tagged.getObject(Asn1.BOOLEAN);
                if (asnSentBySms != null) {
                    this.sentBySms = asnSentBySms.getValue();
                } else {
                    Log.log("Could parameter tagged as 'asnSentBySms' is null.");
                }
                break;
            default:
                super.parseOptionalField(tagged);
                break;
        }
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        // Both flags are written on every call, false included, unlike the superclasses' optional
        // fields, which are skipped when unset.
        sequence.add(new ASN1TaggedObject(Asn1Boolean.valueOf(this.skipRestoreOtp), 122, true));
        sequence.add(new ASN1TaggedObject(Asn1Boolean.valueOf(this.sentBySms), 124, true));
    }

    public void setSkipRestoreOtp(boolean skipRestoreOtp) {
        this.skipRestoreOtp = skipRestoreOtp;
    }

    public void setSentBySms(boolean sentBySms) {
        this.sentBySms = sentBySms;
    }

}
