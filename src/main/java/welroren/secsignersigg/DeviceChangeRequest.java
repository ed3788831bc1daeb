/*
 * Carries an old and a new device hash, a device name and a device index after the ClientInfoBase
 * fields, in that fixed order for both parsing and encoding. Parsing these four fields never
 * throws: a wrong type or any exception is logged, and the fields not yet read keep their previous
 * values.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Device change request carrying the old and the new device hash, the device name and the device index.
 */
public class DeviceChangeRequest extends ClientInfoBase {
    private byte[] oldDeviceHash;
    private byte[] newDeviceHash;
    private String deviceName;
    private long deviceIndex;

    public DeviceChangeRequest(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        // These four must appear in the order parseRequiredFields reads them: old hash, new hash,
        // name, index.
        sequence.add(new Asn1OctetString(oldDeviceHash));
        sequence.add(new Asn1OctetString(newDeviceHash));
        sequence.add(new Asn1Utf8String(deviceName));
        sequence.add(new AsnInteger(BigInteger.valueOf(deviceIndex)));
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);
        // The catch covers every step, so an exception partway through leaves the later fields
        // unset and returns the index as advanced so far. Each get has already incremented
        // nextIndex before its element is checked.
        try {
            Asn1Object object;
            // read the old device hash
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                this.oldDeviceHash = ((Asn1OctetString) object).getOctets();
            } else {
                Log.log("getRequiredParameters: The parameter oldDeviceHash is not an ASNOctetString");
            }
            //read the new device hash
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                this.newDeviceHash = ((Asn1OctetString) object).getOctets();
            } else {
                Log.log("getRequiredParameters: The parameter newDeviceHash is not an ASNOctetString");
            }
            //read the new device name
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1Utf8String) {
                this.deviceName = object.toString();
            } else {
                Log.log("getRequiredParameters: The parameter newDeviceHash is not an ASNOctetString");
            }
            //read the new device index
            object = sequence.get(nextIndex++);
            if (object instanceof AsnInteger) {
                // longValue keeps the low 64 bits of the integer; a missing or mistyped index
                // stays 0.
                this.deviceIndex = ((AsnInteger) object).getValue().longValue();
            } else {
                Log.log("getRequiredParameters: The parameter deviceIndex is not an ASNInteger");
            }
        } catch (Exception e) {
            Log.log("exception while parsing parameters: " + e);
        }
        return nextIndex;

    }

    public byte[] getOldDeviceHash() {
        return this.oldDeviceHash;
    }

    public byte[] getNewDeviceHash() {
        return this.newDeviceHash;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public long getDeviceIndex() {
        return this.deviceIndex;
    }
}
