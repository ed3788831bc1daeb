/*
 * Builds a server response with message code 41 that reports a restored device. The device index
 * is the one required field after the parent's fields. A restore code (tag 110) and an auth token
 * (tag 109) are optional and are written only when set. Parsing reads the same index and the same
 * tag numbers back into these fields.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * DeviceRestore message.
 */
public class DeviceRestore extends ServerResponse {
    private long deviceIndex;
    private String restoreCode;
    private byte[] authToken;

    /**
     * Sets message code 41 and the restored device index. restoreCode and authToken stay null
     * until their setters are called.
     */
    public DeviceRestore(int resultCode, long restoredIndex) {
        super(resultCode);
        setCode(41);


        this.deviceIndex = restoredIndex;
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        // The element right after the parent's fields must be an integer. It is read as a full
        // long, and the returned offset is one past it.
        Asn1Object obj = asnMessage.get(offset++);
        if (obj instanceof AsnInteger) {
            this.deviceIndex = ((AsnInteger)obj).getBigInteger().longValue();
            return offset;
        }
        throw new ParseException("Parameter 'deviceIndex' is not of type ASNInteger", 0);
    }


    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);
        asnMessage.add(new AsnInteger(BigInteger.valueOf(this.deviceIndex)));
    }


    @Override
    public void addOptionalFields(Asn1Sequence asnMessage) {
        super.addOptionalFields(asnMessage);

        // A restore code and auth token that are both null add nothing beyond the parent's
        // optional fields.
        if (this.restoreCode != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.restoreCode), 110, true));
        }

        if (this.authToken != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1OctetString(this.authToken), 109, true));
        }
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject taggedObject) throws ParseException {
        switch (taggedObject.getTagNo()) {
            case 110:
                Asn1Utf8String restoreCode = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
                // If the inner string is null, a log line is written and any earlier restore code
                // stays.
                if (restoreCode != null) {
                    this.restoreCode = restoreCode.toString();
                } else {
                    Logger.log("Could parameter tagged as 'restoreCode' is null.");
                }
                break;
            case 109:
                try {
                    // An IOException while decoding the token is rethrown as a ParseException that
                    // includes the cause's message.
                    this.authToken = ((Asn1OctetString) taggedObject.getObject(Asn1.OCTET_STRING)).getOctets();
                } catch (IOException e) {
                    throw new ParseException("Could not decode the authToken: " + e.getMessage(), 0);
                }
                break;
            default:
                super.parseOptionalField(taggedObject);
                break;
        }
    }

    /**
     * Passing null leaves the matching tag out of the encoded message.
     */
    public void setRestoreCode(String restoreCode) {
        this.restoreCode = restoreCode;
    }

    public void setAuthToken(byte[] authToken) {
        this.authToken = authToken;
    }
}
