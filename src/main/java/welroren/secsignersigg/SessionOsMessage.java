/*
 * Keyed message that adds a session ID after the user and key fields of UserKeyedMessage, plus an
 * optional OS version under tag 108. The session ID is read and written at the same position. The
 * OS version is filled by parseOptionalField and written by addOptionalFields only when non-null,
 * while other tags go to the superclass.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Describes a general client info request or response message, that contains a "Resource Descriptor" (user ID, key ID, reference id) and a session ID.
 */
public class SessionOsMessage extends UserKeyedMessage
{
    /**
     * The session ID.
     */
    private long sessionId;
    /**
     * OS version of the device/application.
     */
    private String osVersion;

    public SessionOsMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object sessionIdObj = seq.get(startIndex++);

        // BigInteger.longValue keeps only the low 64 bits, so an oversized session ID is truncated
        // rather than rejected.
        if (sessionIdObj instanceof AsnInteger)
            sessionId = ((AsnInteger) sessionIdObj).getValue().longValue();
        else
            throw new ParseException("Parameter 'sessionId' is not of type ASNInteger", 0);

        return startIndex;
    }

    @Override
    public void parseOptionalField(final ASN1TaggedObject tag) throws ParseException
    {
        switch (tag.getTagNumber())
        {
     // asnOsVersion - optional
        case 108:
            // A null content only logs, so osVersion stays null on a fresh message.
            Asn1Utf8String attributeValue = (Asn1Utf8String) tag.getObject(Asn1.UTF_8_STRING);
            if (null != attributeValue)
                osVersion = attributeValue.toString();
            else
                Logger.log("Could parameter tagged as 'asnOsVersion' is null.");
            break;
        default:
            // Passing other tags up keeps the superclass's reference ID tag 10020 working.
            super.parseOptionalField(tag);
            break;
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // This must stay the first field after the superclass's, matching parseRequiredFields.
        sequence.add(new AsnInteger(BigInteger.valueOf(sessionId)));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        super.addOptionalFields(sequence);

        // asnOsVersion - optional
        if (null != osVersion)
        {
            // Written after the superclass's optional fields, so a reference ID, if any, comes
            // first.
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(osVersion), 108, true));
        }
    }

    public long getSessionId()
    {
        return sessionId;
    }

    public String getOsVersion()
    {
        return osVersion;
    }
}
