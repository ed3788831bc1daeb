/*
 * Client info message holding a session ID, user ID, device index and auth token as four required
 * fields, plus an optional OS version under tag 108. The required fields are read in a fixed order
 * right after the base class's fields and written back in the same order. The OS version goes
 * through the tagged-field hooks: parseOptionalField fills it when tag 108 arrives and
 * addOptionalFields emits it only when it is set. Any other tag is passed to the base class.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Describes a general client info request or response message, that contains a session ID, a user ID, a device index and an auth token.
 */
public class DeviceSessionMessage extends ClientInfoBase
{
    /**
     * The session ID.
     */
    private long sessionId;
    /**
     * The user ID
     */
    private String userId;
    /**
     * The index of the device
     */
    private long deviceIndex;
    /**
     * OS version of the device/application.
     */
    private String osVersion;
    /**
     * The auth token.
     */
    private byte[] authToken;

    public DeviceSessionMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object sessionIdObj = seq.get(startIndex++);

        // Session ID and device index both go through BigInteger.longValue, which keeps only the
        // low 64 bits of a larger value.
        if (sessionIdObj instanceof AsnInteger)
            sessionId = ((AsnInteger) sessionIdObj).getValue().longValue();
        else
            throw new ParseException("Parameter 'sessionId' is not of type ASNInteger", 0);

        ASN1Object userIdObj = seq.get(startIndex++);

        if (userIdObj instanceof Asn1Utf8String)
            userId = userIdObj.toString();
        else
            throw new ParseException("Parameter 'userID' is not of type ASNUTF8String", 0);
        
        ASN1Object deviceIndexObj = seq.get(startIndex++);

        if (deviceIndexObj instanceof AsnInteger)
            deviceIndex = ((AsnInteger) deviceIndexObj).getValue().longValue();
        else
            throw new ParseException("Parameter 'deviceIndex' is not of type ASNInteger", 0);

        ASN1Object authTokenObj = seq.get(startIndex++);

        if (authTokenObj instanceof Asn1OctetString)
            try
            {
                authToken = ((Asn1OctetString) authTokenObj).getOctets();
            }
            catch (IOException e)
            {
                // The IOException's own message is dropped; only this fixed text reaches the
                // caller.
                throw new ParseException("Cant parse parameter 'authToken'", 0);
            }
        else
            throw new ParseException("Parameter 'authToken' is not of type ASNOctetString", 0);
        
        return startIndex;
    }

    @Override
    public void parseOptionalField(final ASN1TaggedObject tag) throws ParseException
    {
        switch (tag.getTagNumber())
        {
     // asnOsVersion - optional
        case 108:
            // The tagged content is read as a UTF8 string. A null result only logs, leaving
            // osVersion at its earlier value, which is null for a fresh message.
            Asn1Utf8String attributeValue = (Asn1Utf8String) tag.getObject(Asn1.UTF_8_STRING);
            if (null != attributeValue)
                osVersion = attributeValue.toString();
            else
                Logger.log("Could parameter tagged as 'asnOsVersion' is null.");
            break;
        default:
            // Unknown tags go up so the base class can handle its own optional fields.
            super.parseOptionalField(tag);
            break;
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        sequence.add(new AsnInteger(BigInteger.valueOf(sessionId)));
        sequence.add(new Asn1Utf8String(userId));
        sequence.add(new AsnInteger(BigInteger.valueOf(deviceIndex)));
        // Write order mirrors parseRequiredFields: session ID, user ID, device index, auth token.
        sequence.add(new Asn1OctetString(authToken));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        super.addOptionalFields(sequence);

        // asnOsVersion - optional
        if (null != osVersion)
        {
            // The tag is written only when osVersion was set, so a message parsed without tag 108
            // re-encodes without it.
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

	public String getUserId() {
		return userId;
	}

	public long getDeviceIndex() {
		return deviceIndex;
	}

	public byte[] getAuthToken() {
		return authToken;
	}
}
