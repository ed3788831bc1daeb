/*
 * Carries one extra value, the index of a device to delete, in a user-keyed message. The index is
 * read right after the elements the parent parses and written right after the elements the parent
 * writes, so parsing and writing use the same element order.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * DeviceDeleteRequest Object.
 */
public class DeviceDeleteRequest extends UserKeyedMessage {
    private long deviceIndexToDelete;

    public DeviceDeleteRequest(int clientMessageType, int transportVersion) {
        super(clientMessageType, transportVersion);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        // The parent returns the position of the first element it did not consume, and the device
        // index must be there. A non-integer element at that position throws a ParseException. On
        // success the returned offset is one past the index.
        Asn1Object deviceIndex = asnMessage.get(offset++);
        if (deviceIndex instanceof AsnInteger) {
            this.deviceIndexToDelete = ((AsnInteger)deviceIndex).getBigInteger().intValue();
        } else {
            throw new ParseException("Parameter 'deviceIndexToDelete' is not of type ASNInteger", 0);
        }

        return offset;
    }


    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);
        asnMessage.add(new AsnInteger(BigInteger.valueOf(this.deviceIndexToDelete)));
    }

    public long getDeviceIndexToDelete() {
        return this.deviceIndexToDelete;
    }
}
