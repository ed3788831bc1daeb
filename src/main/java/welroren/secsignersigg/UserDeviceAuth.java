/*
 * A client message built on ClientInfoBase that adds three required elements after the parent's: a
 * user id string, a device index integer and an auth token as octets. parseRequiredFields reads
 * them in that order and checks each type before moving on. addRequiredFields writes them in the
 * same order, so what one side writes, the other can parse.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * UserDeviceAuth message.
 */
public class UserDeviceAuth extends ClientInfoBase {
    private String userId;
    private long deviceIndex;
    private byte[] authToken;

    public UserDeviceAuth(int clientMessageType, int transportVersion) {
        super(clientMessageType, transportVersion);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        // Each type check must pass before the next element is read. The first mismatch throws a
        // ParseException that names that parameter. On success the offset is three past the
        // parent's.
        Asn1Object asn1Utf8String = asnMessage.get(offset++);
        if (asn1Utf8String instanceof Asn1Utf8String) {
            this.userId = asn1Utf8String.toString();
            Asn1Object asnInteger = asnMessage.get(offset++);
            if (asnInteger instanceof AsnInteger) {
                this.deviceIndex = ((AsnInteger)asnInteger).getBigInteger().longValue();
                Asn1Object asn1OctetString = asnMessage.get(offset++);
                if (asn1OctetString instanceof Asn1OctetString) {
                    try {
                        this.authToken = ((Asn1OctetString)asn1OctetString).getOctets();
                        return offset;
                    } catch (IOException e) {
                        // This ParseException names only the parameter and leaves out the cause's
                        // message.
                        throw new ParseException("Cant parse parameter 'authToken'", 0);
                    }
                }
                throw new ParseException("Parameter 'authToken' is not of type ASNOctetString", 0);
            }
            throw new ParseException("Parameter 'deviceIndex' is not of type ASNInteger", 0);
        }
        throw new ParseException("Parameter 'userID' is not of type ASNUTF8String", 0);
    }

    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);
        // No setters exist here, so these values come only from parseRequiredFields.
        asnMessage.add(new Asn1Utf8String(this.userId));
        asnMessage.add(new AsnInteger(BigInteger.valueOf(this.deviceIndex)));
        asnMessage.add(new Asn1OctetString(this.authToken));
    }

    public String getUserId() {
        return this.userId;
    }

    public long getDeviceIndex() {
        return this.deviceIndex;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAuthToken() {
        return this.authToken;
    }
}
