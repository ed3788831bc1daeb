package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * This message struct is used for a response to an auth challenge.
 */
public class ChallengeResponseMessage extends ClientInfoBase
{
    /**
     * The challenge got from the server.
     */
    private byte[] challenge;
    /**
     * The optional challenge-response-session-ID.
     */
    private byte[] responseSessionId;

    /**
     * Creates a challenge response message with the given response session ID and the challenge.
     *
     * @param responseSessionId  the challenge-response-session-ID.
     * @param challenge  the original challenge
     */
    public ChallengeResponseMessage(byte[] responseSessionId, byte[] challenge)
    {
        // Messages built from a challenge always use type 1 and version 1.
        this(1, 1);

        // A null response session ID is allowed; tag 119 is then left out when writing.
        this.responseSessionId = responseSessionId;
        this.challenge = challenge;
    }

    /**
     * Creates an empty message.
     * @param msgType  the message type
     * @param version  the version number
     */
    public ChallengeResponseMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    /**
     * Parses the required fields.
     */
    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        // Only one required field follows the base fields: the challenge octets.
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object itm = seq.get(startIndex++);
        if (itm instanceof Asn1OctetString)
        {
            try
            {
                this.challenge = ((Asn1OctetString)itm).getOctets();
            }
            catch (IOException e)
            {
                // The IOException is wrapped so callers only have to handle ParseException.
                throw new ParseException("Could not encode the challenge: " + e.getMessage(), 0);
            }
        }
        else
            throw new ParseException("Parameter 'challenge' is not of type ASNOctetString", 0);

        return startIndex;
    }

    /**
     * Parses the optional fields.
     */
    @Override
    public void parseOptionalField(ASN1TaggedObject tag) throws ParseException
    {
        switch(tag.getTagNumber())
        {
            // challenge-response-session-ID
            case 119:
                // A tagged value of another type fails the cast with a ClassCastException, not a
                // ParseException.
                Asn1OctetString attributeValue = (Asn1OctetString)tag.getObject(Asn1.OCTET_STRING);
                try
                {
                    responseSessionId = attributeValue.getOctets();
                }
                catch(IOException e)
                {
                    Logger.logException(e);
                    throw new ParseException("Could not decode the challenge-response-session-ID.", 0);
                }

                break;

            default:
                super.parseOptionalField(tag);
                break;
        }
    }

    /**
     * Adds the required fields to the sequence of this message.
     */
    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        sequence.add(new Asn1OctetString(this.challenge));
    }

    /**
     * Adds the optional fields to the sequence of this message.
     */
    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        super.addOptionalFields(sequence);

        // challenge-response-session-ID
        if(this.responseSessionId != null)
        {
            sequence.add(new ASN1TaggedObject(new Asn1OctetString(this.responseSessionId), 119, true));
        }
    }
}
