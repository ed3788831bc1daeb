/*
 * Registers a device by carrying a device token, a device id hash and a device type after the
 * ClientInfoBase fields. The three are written and read in that order, with the type encoded as an
 * ASN.1 ENUMERATED value.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Message to register a device with the server.
 */
public class DeviceRegistrationRequest extends ClientInfoBase {

    /**
     * Raw octets as received; the getter returns this same array, not a copy.
     */
    private byte[] deviceToken;
    private byte[] deviceIdHash;
    private int deviceType;

    public DeviceRegistrationRequest(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);
        // Only IOException is wrapped here. The type-mismatch ParseExceptions below propagate with
        // their own messages, and runtime exceptions pass through unchanged.
        try {
            //get device token
            Asn1Object object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                this.deviceToken = ((Asn1OctetString) object).getOctets();
            } else {
                throw new ParseException("Parameter 'deviceToken' is not of type ASNOctetString", 0);
            }

            //get deviceIDHash
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                this.deviceIdHash = ((Asn1OctetString) object).getOctets();
            } else {
                throw new ParseException("Parameter 'deviceIDHash' is not of type ASNOctetString", 0);
            }

            //get deviceType
            object = sequence.get(nextIndex++);
            // The element must be an ENUMERATED; a plain INTEGER in this position is rejected.
            if (object instanceof ASN1Enumerated) {
                this.deviceType = ((AsnInteger) object).getValue().intValue();
            } else {
                throw new ParseException("Parameter 'deviceType' is not of type ASNEnumerated", 0);
            }
        } catch (IOException e) {
            throw new ParseException("Could not decode parameters: " + e.getMessage(), 0);
        }
        return nextIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new Asn1OctetString(deviceToken));
        sequence.add(new Asn1OctetString(deviceIdHash));
        // Encoded as ENUMERATED to match the check in parseRequiredFields.
        sequence.add(new ASN1Enumerated(BigInteger.valueOf(deviceType)));
    }

    public byte[] getDeviceToken() {
        return deviceToken;
    }

    public byte[] getDeviceIdHash() {
        return deviceIdHash;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
