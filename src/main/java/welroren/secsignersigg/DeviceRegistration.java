/*
 * Holds a device-registration message. Its required fields come after the parent's, in this order:
 * device type, a user data sequence, the public key, its signed form and a device id hash. The
 * other values travel as explicitly tagged optional elements. parseRequiredFields and
 * addRequiredFields use the same order, and parseOptionalField and addOptionalFields map the same
 * tag numbers to the same fields. Only the no-argument constructor fixes the message type and
 * transport version, to 11 and 1.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * DeviceRegistration Object.
 */
public class DeviceRegistration extends UserKeyedMessage {
    private String deviceLabel;
    private String clientVersion;
    private String clientBuild;
    private int deviceType;
    private String appLanguage;

    /**
     * Set only from the nested sequence in parseRequiredFields, and needed by addRequiredFields.
     */
    private UserData userData;

    private byte[] publicKey;
    private byte[] signedPublicKey;
    private byte[] deviceIdHash;
    private byte[] deviceToken;

    /**
     * Starts at 1. addOptionalFields writes tag 10002 only when the value differs from 1, so a
     * message without that tag and one that carried 1 encode the same way.
     */
    private long publicKeyType = 1L;

    /**
     * Starts as FALSE, not null. Tag 106 is written only when this is TRUE, so a missing tag means
     * false.
     */
    private Boolean savedInTee = Boolean.FALSE;

    private String deviceModel;
    private String osVersion;
    private String createdByApp;
    private String emailAddress;
    /**
     * Stays null unless tag 121 is parsed. Only null leaves tag 121 out, so unlike savedInTee, a
     * false value is still written.
     */
    private Boolean activateRestore;
    private String deviceDescription;

    public DeviceRegistration() {
        this(11, 1);
    }

    public DeviceRegistration(int clientMessageType, int transportVersion) {
        super(clientMessageType, transportVersion);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        // Each required element's type is checked before the next one is read. The first mismatch
        // throws a ParseException that names the parameter. Fields read before the failure keep
        // their values.
        int offset = super.parseRequiredFields(asnMessage);

        Asn1Object reg = asnMessage.get(offset++);
        if (reg instanceof Asn1Enumerated) {
            this.deviceType = ((AsnInteger)reg).getBigInteger().intValue();
            reg = asnMessage.get(offset++);
            if (reg instanceof Asn1Sequence) {
                // The whole nested sequence goes to UserData, which decodes its own contents.
                this.userData = new UserData((Asn1Sequence) reg);
                reg = asnMessage.get(offset++);
                if (reg instanceof Asn1OctetString) {
                    try {
                        // getOctets can throw IOException. Each such failure is rethrown as a
                        // ParseException that carries the parameter name and the cause's message.
                        this.publicKey = ((Asn1OctetString) reg).getOctets();
                    } catch (IOException e) {
                        throw new ParseException("Could not decode the parameter 'publicKey': " + e.getMessage(), 0);
                    }
                    reg = asnMessage.get(offset++);
                    if (reg instanceof Asn1OctetString) {
                        try {
                            this.signedPublicKey = ((Asn1OctetString) reg).getOctets();
                        } catch (IOException e) {
                            throw new ParseException("Could not decode the parameter 'signedPublicKey': " + e.getMessage(), 0);
                        }
                        reg = asnMessage.get(offset++);
                        if (reg instanceof Asn1OctetString) {
                            try {
                                this.deviceIdHash = ((Asn1OctetString) reg).getOctets();
                                // This is the only path that returns normally. The offset it
                                // returns is five elements past the point where the parent
                                // stopped.
                                return offset;
                            } catch (IOException e) {
                                throw new ParseException("Could not decode the parameter 'deviceIdHash': " + e.getMessage(), 0);
                            }
                        }
                        throw new ParseException("Parameter 'deviceIdHash' is not of type ASNOctetString", 0);
                    }
                    throw new ParseException("Parameter 'signedPublicKey' is not of type ASNOctetString", 0);
                }
                throw new ParseException("Parameter 'publicKey' is not of type ASNOctetString", 0);
            }
            throw new ParseException("Parameter 'userData' is not of type ASNSequenceOrSet", 0);
        }
        throw new ParseException("Parameter 'deviceType' is not of type ASNEnumerated", 0);
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject taggedObject) throws ParseException {
        // Dispatch uses only the tag number. A number listed here takes priority over any meaning
        // the parent gives it, and every other tag goes to the parent.
        switch (taggedObject.getTagNo()) {
        case 10002:

            // If the inner object is null, a log line is written and the default of 1 stays.
            // Otherwise the integer is narrowed to int before it is stored in the long field.
            AsnInteger typeObj = (AsnInteger) taggedObject.getObject(Asn1.INTEGER);
            if (typeObj != null) {
                this.publicKeyType = typeObj.getBigInteger().intValue();
            } else {
                Logger.log("Could parameter tagged as 'publicKeyType' is null.");
            }
            break;
        case 10001:
            try {
                // A decoding failure of the octets is rethrown as a ParseException.
                this.deviceToken = ((Asn1OctetString) taggedObject.getObject(Asn1.OCTET_STRING)).getOctets();
            } catch (IOException e) {
                throw new ParseException("Could not decode the deviceToken: " + e.getMessage(), 0);
            }
            break;
        case 10022:
            // Tags 10022, 10023, 10025, 10026 and 125 store the text of the inner UTF-8 string
            // directly, with no null branch.
            this.clientVersion = ((Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING)).toString();
            break;
        case 10023:
            this.clientBuild = ((Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING)).toString();
            break;
        case 10025:
            this.appLanguage = ((Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING)).toString();
            break;
        case 10026:
            this.deviceLabel = ((Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING)).toString();
            break;
        case 106:
            // If the inner object is null, a log line is written and savedInTee keeps its previous
            // value, FALSE unless set earlier.
            Asn1Boolean wasSavedInTee = (Asn1Boolean) taggedObject.getObject(Asn1.BOOLEAN);
            if (wasSavedInTee != null) {
                this.savedInTee = wasSavedInTee.getBoolean();
            } else {
                Logger.log("Could parameter tagged as 'savedInTee' is null.");
            }
            break;
        case 107:
            // Tags 107, 108, 111, 120 and 121 all follow this pattern: a null inner object is
            // logged and the field keeps its previous value.
            Asn1Utf8String asnDeviceModel = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
            if (asnDeviceModel != null) {
                this.deviceModel = asnDeviceModel.toString();
            } else {
                Logger.log("Could parameter tagged as 'asnDeviceModel' is null.");
            }
            break;
        case 108:
            Asn1Utf8String asnOsVersion = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
            if (asnOsVersion != null) {
                this.osVersion = asnOsVersion.toString();
            } else {
                Logger.log("Could parameter tagged as 'asnOsVersion' is null.");
            }
            break;
        case 111:
            Asn1Utf8String asnCreatedByApp = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
            if (asnCreatedByApp != null) {
                this.createdByApp = asnCreatedByApp.toString();
            } else {
                Logger.log("Could parameter tagged as 'asnCreatedByApp' is null.");
            }
            break;
        case 120:
            Asn1Utf8String asnEmailAddress = (Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING);
            if (asnEmailAddress != null) {
                this.emailAddress = asnEmailAddress.toString();
            } else {
                Logger.log("Could parameter tagged as 'asnEmailAddress' is null.");
            }
            break;
        case 121:
            Asn1Boolean asnActivateRestore = (Asn1Boolean) taggedObject.getObject(Asn1.BOOLEAN);
            if (asnActivateRestore != null) {
                this.activateRestore = asnActivateRestore.getBoolean();
            } else {
                Logger.log("Could parameter tagged as 'asnActivateRestore' is null.");
            }
            break;
        case 125:
            this.deviceDescription = ((Asn1Utf8String) taggedObject.getObject(Asn1.UTF_8_STRING)).toString();
            break;
        default:
            // Any tag not listed above is passed to the parent's handler.
            super.parseOptionalField(taggedObject);
        }
    }


    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        // Must write in the same order that parseRequiredFields reads: device type as an
        // enumerated value, user data, public key, signed public key and device id hash. userData
        // must already be set, because toAsn1 is called on it.
        super.addRequiredFields(asnMessage);
        asnMessage.add(new Asn1Enumerated(BigInteger.valueOf(this.deviceType)));
        asnMessage.add(this.userData.toAsn1());
        asnMessage.add(new Asn1OctetString(this.publicKey));
        asnMessage.add(new Asn1OctetString(this.signedPublicKey));
        asnMessage.add(new Asn1OctetString(this.deviceIdHash));
    }


    @Override
    public void addOptionalFields(Asn1Sequence asnMessage) {
        // The parent's optional fields come first. After them, each field is written under the
        // same tag number that parseOptionalField reads, but only when it holds a value other than
        // its default.
        super.addOptionalFields(asnMessage);

        if (this.deviceToken != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1OctetString(this.deviceToken), 10001, true));
        }
        if (this.clientVersion != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.clientVersion), 10022, true));
        }
        if (this.clientBuild != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.clientBuild), 10023, true));
        }
        if (this.appLanguage != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.appLanguage), 10025, true));
        }
        if (this.deviceLabel != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.deviceLabel), 10026, true));
        }
        // For example, a publicKeyType of 2 is written under tag 10002, while 1 is left out.
        if (this.publicKeyType != 1L) {
            asnMessage.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(this.publicKeyType)), 10002, true));
        }

        if (this.savedInTee.equals(Boolean.TRUE)) {
            asnMessage.add(new ASN1TaggedObject(Asn1Boolean.valueOf(this.savedInTee.booleanValue()), 106, true));
        }
        if (this.deviceModel != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.deviceModel), 107, true));
        }
        if (this.osVersion != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.osVersion), 108, true));
        }
        if (this.createdByApp != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.createdByApp), 111, true));
        }
        if (this.emailAddress != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.emailAddress), 120, true));
        }
        if (this.activateRestore != null) {
            asnMessage.add(new ASN1TaggedObject(Asn1Boolean.valueOf(this.activateRestore.booleanValue()), 121, true));
        }
        if (this.deviceDescription != null) {
            asnMessage.add(new ASN1TaggedObject(new Asn1Utf8String(this.deviceDescription), 125, true));
        }
    }

    public String getDeviceLabel() {
        return this.deviceLabel;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getAppLanguage() {
        return this.appLanguage;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes show up in this
     * message. The same holds for the other byte-array getters.
     */
    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getSignedPublicKey() {
        return this.signedPublicKey;
    }

    public byte[] getDeviceIdHash() {
        return this.deviceIdHash;
    }

    public byte[] getDeviceToken() {
        return this.deviceToken;
    }


    public UserData getUserData() {
        return this.userData;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public String getClientBuild() {
        return this.clientBuild;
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

    public String getCreatedByApp() {
        return this.createdByApp;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public Boolean getActivateRestore() {
        return this.activateRestore;
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }
}
