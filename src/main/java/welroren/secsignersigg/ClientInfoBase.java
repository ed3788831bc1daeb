/*
 * Adds a version integer and four optional client attributes (app build number, OS version type,
 * language and OS type) to the ASN.1 encoding inherited from ProtocolMessage. Each parse or add
 * override calls its superclass first, so required fields are laid out base class first. The index
 * returned by parseRequiredFields tells the next subclass where its own fields start. Optional
 * fields are tagged objects: each class handles the tag numbers it knows and passes the rest up.
 * Parsing and encoding mirror each other, so a field read at one position must be written at that
 * same position.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * This class is a base class for messages that were received from or
 * will be sent to an app.
 */
public abstract class ClientInfoBase extends ProtocolMessage {

    /**
     * Field initializers run after the superclass constructor, so after construction this holds
     * 65536 whatever versionNumber the constructor received; only parseRequiredFields replaces it.
     */
    protected int versionNumber = 65536; // required
    protected long osVersionType;
    protected long appBuildNumber;
    protected String language;
    protected long osType;

    protected ClientInfoBase(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        // Reads the element right after the superclass's fields and moves the index past it;
        // intValue keeps only the low 32 bits of a larger integer.
        Asn1Object asnVersionNumber = sequence.get(nextIndex++);
        if (asnVersionNumber instanceof AsnInteger) {
            versionNumber = ((AsnInteger) asnVersionNumber).getValue().intValue();
        } else {
            throw new ParseException("Parameter 'versionNumber' is not of type ASNInteger", 0);
        }

        return nextIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new AsnInteger(BigInteger.valueOf(versionNumber)));
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
        AsnInteger asnAppBuildNumber;
        AsnInteger asnOsVersionType;
        Asn1Utf8String asnLanguage;
        AsnInteger asnOsType;
        // Each known tag is decoded into its field. A null decoded value is only logged and leaves
        // the field at its previous value (0 or null). A value of another type fails at the cast
        // with a ClassCastException. Unknown tags go to the superclass.
        switch (tagged.getTagNumber()) {
            case 115: //tag115
                asnAppBuildNumber = (AsnInteger) tagged.getObject(Asn1.INTEGER);
                if (asnAppBuildNumber != null) {
                    this.appBuildNumber = asnAppBuildNumber.getValue().longValue();
                } else {
                    Log.log("Could parameter tagged as 'AppBuildNumber' is null.");
                }
                break;
            case 116: //tag116
                asnOsVersionType = (AsnInteger) tagged.getObject(Asn1.INTEGER);
                if (asnOsVersionType != null) {
                    this.osVersionType = asnOsVersionType.getValue().longValue();
                } else {
                    Log.log("Could parameter tagged as 'OSVersionType' is null.");
                }
                break;
            case 117: //tag117
                asnLanguage = (Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING);
                if (asnLanguage != null) {
                    this.language = asnLanguage.toString();
                } else {
                    Log.log("Could parameter tagged as 'asnLanguage' is null.");
                }
                break;
            case 118: //tag118
                asnOsType = (AsnInteger) tagged.getObject(Asn1.INTEGER);
                if (asnOsType != null) {
                    this.osType = asnOsType.getValue().longValue();
                } else {
                    Log.log("Could parameter tagged as 'OSType' is null.");
                }
                break;
            default:
                super.parseOptionalField(tagged);
        }
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        if (language != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(language), 117, true));
        }
        // Zero and null mean absent, so a field holding 0 is not emitted and reads back as 0
        // anyway; the tags are written in the order 117, 115, 116, 118.
        if (appBuildNumber != 0) {
            sequence.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(appBuildNumber)), 115, true));
        }
        if (osVersionType != 0) {
            sequence.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(osVersionType)), 116, true));
        }
        if (osType != 0) {
            sequence.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(osType)), 118, true));
        }
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }

    public long getOsVersionType() {
        return this.osVersionType;
    }

    public long getAppBuildNumber() {
        return this.appBuildNumber;
    }

    public String getLanguage() {
        return this.language;
    }

    public long getOsType() {
        return this.osType;
    }
}
