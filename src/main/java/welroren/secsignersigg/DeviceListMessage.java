/*
 * Builds a server response with message code 51 that lists devices. After the parent's fields it
 * appends one outer sequence holding one inner sequence per device. Each inner sequence has the
 * same eight elements in a fixed order. A null device array gives an empty outer sequence, not a
 * missing element.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import welroren.mobile.bo.MobileDevice;

/**
 * DeviceListMessage.
 */
public class DeviceListMessage extends ServerResponse {
    /**
     * Written as the first element of every device entry. The code shown never changes it.
     */
    private int deviceFormat = 65536;
    private MobileDevice[] devices;

    public DeviceListMessage(int resultCode, MobileDevice[] devices) {
        super(resultCode);

        setCode(51);
        this.devices = devices;
    }

    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);

        Asn1Sequence devSeq = new Asn1Sequence(true);
        if (null != this.devices) {
            for (MobileDevice device : this.devices) {
                Asn1Sequence seq = new Asn1Sequence(true);
                devSeq.add(seq);
                seq.add(new AsnInteger(BigInteger.valueOf(this.deviceFormat)));
                // The order here sets the layout of each entry: format, label, index, type, model,
                // creation time, a second time and a fixed text.
                seq.add(new Asn1Utf8String(device.getDeviceLabel()));
                seq.add(new AsnInteger(BigInteger.valueOf(device.getDeviceIndex().longValue())));
                seq.add(new AsnInteger(BigInteger.valueOf(device.getDeviceType().longValue())));
                seq.add(new Asn1Utf8String(device.getDeviceModel()));
                seq.add(new Asn1Time(device.getCreationDate(), false));
                // This time is taken when the message is encoded, not from the device object.
                seq.add(new Asn1Time(new Date(), false));
                seq.add(new Asn1Utf8String("RFU: Last used service"));
            }
        }
        // The list is added even when devices is null or empty, so a reader always finds it at
        // this position.
        asnMessage.add(devSeq);
    }
}
