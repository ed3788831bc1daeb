/*
 * Holds a device's public key, its signed form, a new key id and a device id hash as required
 * fields after the UserKeyedMessage fields. It also has optional fields under numeric tags: a
 * token, a key type, a storage flag, a device model and an OS version. Parsing is strict for the
 * required part: every type mismatch or other exception ends as a ParseException. Encoding writes
 * the required fields in the order they are read and leaves out optional fields that hold their
 * defaults, so after a round trip a default value cannot be told apart from an absent one.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Response to a device key request.
 */
public class DeviceKeyResponse extends UserKeyedMessage {

    private byte[] publicKey;
    private byte[] signedPublicKey;
    private int newKeyId;
    private byte[] deviceIdHash;
    private byte[] deviceToken;
    /**
     * Defaults to 1, which addOptionalFields treats as absent; tag 10002 is written only for other
     * values.
     */
    private long publicKeyType = 1;
    /**
     * Boxed Boolean starting at false; only a true value is encoded, under tag 106.
     */
    private Boolean savedInTee = false;
    private String deviceModel;
    private String osVersion;

    public DeviceKeyResponse() {
        this(22, 1);
    }

    public DeviceKeyResponse(int code, int protocolVersionNumber) {
        super(code, protocolVersionNumber);
    }


    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence); //parse UserKeyedMessage

        // The broad catch also wraps the ParseExceptions thrown below. A wrong type for publicKey
        // therefore surfaces as "Could not decode required parameter: Parameter 'publicKey' is not
        // of type ASNOctetString". Any runtime exception from get is wrapped the same way.
        try {
            //get public key
            Asn1Object object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                publicKey = ((Asn1OctetString) object).getOctets();
            } else {
                throw new ParseException("Parameter 'publicKey' is not of type ASNOctetString", 0);
            }

            //get signed public key
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                signedPublicKey = ((Asn1OctetString) object).getOctets();
            } else {
                throw new ParseException("Parameter 'signedPublicKey' is not of type ASNOctetString", 0);
            }

            //get new key id
            object = sequence.get(nextIndex++);
            if (object instanceof AsnInteger) {
                // intValue truncates to the low 32 bits, so an encoded 4294967297 (2^32 + 1) would
                // be stored as 1.
                newKeyId = ((AsnInteger) object).getValue().intValue();
            } else {
                throw new ParseException("Parameter 'newKeyID' is not of type ASNInteger", 0);
            }

            //get deviceIDHash
            object = sequence.get(nextIndex++);
            if (object instanceof Asn1OctetString) {
                deviceIdHash = ((Asn1OctetString) object).getOctets();
            } else {
                throw new ParseException("Parameter 'deviceIdHash' is not of type ASNOctetString", 0);
            }
        } catch (Exception e) {
            throw new ParseException("Could not decode required parameter: " + e.getMessage(), 0);
        }
        return nextIndex;
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
        // Tags 106 to 108 and 10001 to 10002 are handled here. A null decoded value is logged and
        // the field keeps its default. Every other tag goes to UserKeyedMessage.
        switch (tagged.getTagNumber()) {
            case 106: //tag106
                Asn1Boolean asnSavedInTee = (Asn1Boolean) tagged.getObject(Asn1.BOOLEAN);
                if (asnSavedInTee != null) {
                    this.savedInTee = asnSavedInTee.getValue();
                } else {
                    Log.log("Could parameter tagged as 'savedInTee' is null.");
                }
                break;
            case 107: //tag107
                Asn1Utf8String asnDeviceModel = (Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING);
                if (asnDeviceModel != null) {
                    this.deviceModel = asnDeviceModel.toString();
                } else {
                    Log.log("Could parameter tagged as 'asnDeviceModel' is null.");
                }
                break;
            case 108: //tag108
                Asn1Utf8String asnOsVersion = (Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING);
                if (asnOsVersion != null) {
                    this.osVersion = asnOsVersion.toString();
                } else {
                    Log.log("Could parameter tagged as 'asnOsVersion' is null.");
                }
                break;
            case 10001: //tag10001
                // Only this case catches IOException; a failure while extracting the token becomes
                // a ParseException that stops parsing.
                try {
                    Asn1OctetString octetString = (Asn1OctetString) tagged.getObject(Asn1.OCTET_STRING);
                    if (octetString != null) {
                        this.deviceToken = octetString.getOctets();
                    } else {
                        Log.log("Could parameter tagged as 'deviceToken' is null.");
                    }
                } catch (IOException e) {
                    throw new ParseException("Could not decode the deviceToken: " + e.getMessage(), 0);
                }
                break;
            case 10002: //tag10002
                AsnInteger asnPublicKeyType = (AsnInteger) tagged.getObject(Asn1.INTEGER);
                if (asnPublicKeyType != null) {
                    // The value is read with intValue and widened back to long, so a key type
                    // outside the int range is not kept intact.
                    this.publicKeyType = asnPublicKeyType.getValue().intValue();
                } else {
                    Log.log("Could parameter tagged as 'publicKeyType' is null.");
                }
                break;
            default:
                super.parseOptionalField(tagged);
                break;
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence); //add UserKeyedMessage fields

        //set public key
        sequence.add(new Asn1OctetString(this.publicKey));

        //set signed public key
        sequence.add(new Asn1OctetString(this.signedPublicKey));

        //set new key id
        sequence.add(new AsnInteger(BigInteger.valueOf(this.newKeyId)));

        //set deviceIDHash
        sequence.add(new Asn1OctetString(this.deviceIdHash));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        // Optional fields are emitted in the order 10001, 10002, 106, 107, 108; a null token,
        // model or OS version is simply skipped.
        if (deviceToken != null) {
            sequence.add(new ASN1TaggedObject(new Asn1OctetString(this.deviceToken), 10001, true));
        }
        if (publicKeyType != 1) {
            sequence.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(this.publicKeyType)), 10002, true));
        }
        // Only a true flag is written, so a false flag and an absent tag decode identically.
        if (savedInTee.equals(true)) {
            sequence.add(new ASN1TaggedObject(Asn1Boolean.valueOf(this.savedInTee), 106, true));
        }
        if (deviceModel != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(this.deviceModel), 107, true));
        }
        if (osVersion != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(this.osVersion), 108, true));
        }
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getSignedPublicKey() {
        return this.signedPublicKey;
    }

    public int getNewKeyId() {
        return this.newKeyId;
    }

    public byte[] getDeviceIdHash() {
        return this.deviceIdHash;
    }

    public byte[] getDeviceToken() {
        return this.deviceToken;
    }

    public long getPublicKeyType() {
        return this.publicKeyType;
    }

    public Boolean getSavedInTee() {
        return this.savedInTee;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getOsVersion() {
        return this.osVersion;
    }
}
