package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

/**
 * This message struct is used for the pass icons.
 */
public class PassIconsMessage extends ClientInfoBase
{
    /**
     * The auth session ID (asnAuthSessionID).
     */
    private long authSessionId;
    /**
     * The expiration date of the pass icons.
     */
    private Date expirationDate;
    /**
     * The set of pass icons.
     */
    private byte[] passIcons;
    /**
     * The pass icon request flags.
     */
    private int requestFlags;

    /**
     * Creates an empty message with the pass icon request flags.
     *
     * @param requestFlags the request flags.
     */
    public PassIconsMessage(int requestFlags)
    {
        // This message has type 5001 (0x1389).
        super(5001, 1);
        // Type 5001 and version 1 are the same for every instance.
        this.requestFlags = requestFlags;
    }

    /**
     * Parses the required fields.
     */
    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        // Order after the base fields: auth session ID, expiration date, pass icons.
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object val = seq.get(startIndex++);

        if (val instanceof AsnInteger)
            this.authSessionId = ((AsnInteger) val).getValue().longValue();
        else
            throw new ParseException("Parameter 'authSessionID' is not of type ASNInteger", 0);

        val = seq.get(startIndex++);

        if (val instanceof Asn1Time)
            this.expirationDate = ((Asn1Time) val).getDate();
        else
            throw new ParseException("Parameter 'expirationDate' is not of type ASNTime", 0);

        val = seq.get(startIndex++);

        if (val instanceof Asn1OctetString)
            try
            {
                this.passIcons = ((Asn1OctetString) val).getOctets();
            }
            catch (IOException e)
            {
                // Logged here because only the message text survives in the ParseException.
                Logger.logException(e);
                throw new ParseException("Could not read PassIcons value: " + e.getMessage(), 0);
            }
        else
            throw new ParseException("Parameter 'passIcons' is not of type ASNOctetString", 0);

        return startIndex;
    }

    /**
     * Adds the required fields to the sequence of this message.
     */
    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        // Call the setters first; otherwise the auth session ID is written as 0 and the date and
        // icons are passed on as null.
        super.addRequiredFields(sequence);

        sequence.add(new AsnInteger(BigInteger.valueOf(this.authSessionId)));
        sequence.add(new Asn1Time(this.expirationDate, true));
        sequence.add(new Asn1OctetString(this.passIcons));
    }

    public void setAuthSessionId(long authSessionId)
    {
        this.authSessionId = authSessionId;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public void setPassIcons(byte[] passIcons)
    {
        // The array is stored as given, not copied.
        this.passIcons = passIcons;
    }
}
