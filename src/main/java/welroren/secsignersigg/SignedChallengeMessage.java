package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * This message struct is used for a response to an auth challenge.
 */
public class SignedChallengeMessage extends ClientInfoBase
{
    /**
     * The signed challenge.
     */
    private byte[] signedChallenge;
    /**
     * The optional challenge-response-session-ID.
     */
    private byte[] responseSessionId;

    /**
     * Creates an empty message.
     * @param msgType  the message type
     * @param version  the version number
     */
    public SignedChallengeMessage(int msgType, int version)
    {
        // There are no setters, so both fields are filled only by parsing; serializing a fresh
        // instance passes a null signed challenge to Asn1OctetString.
        super(msgType, version);
    }

    /**
     * Returns the signed challenge of this message.
     *
     * @return the signed challenge
     */
    public byte[] getSignedChallenge()
    {
        // Returns the stored array, not a copy.
        return signedChallenge;
    }

    /**
     * Returns the challenge-response-session-id.
     *
     * @return the challenge-response-session-id
     */
    public byte[] getResponseSessionId()
    {
        return responseSessionId;
    }

    /**
     * Parses the required fields.
     */
    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        // The signed challenge is the only required field after the base fields.
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object itm = seq.get(startIndex++);

        if (itm instanceof Asn1OctetString)
        {
            try
            {
                this.signedChallenge = ((Asn1OctetString) itm).getOctets();
            }
            catch (IOException e)
            {
                throw new ParseException("Could not encode the signed challenge: " + e.getMessage(), 0);
            }
        }
        else
            throw new ParseException("Parameter 'signedChallenge' is not of type ASNInteger", 0);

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
                // Same tag 119 as ChallengeResponseMessage; a value of another type fails the cast
                // with a ClassCastException.
                Asn1OctetString attributeValue = (Asn1OctetString)tag.getObject(Asn1.OCTET_STRING);
                try
                {
                    responseSessionId = attributeValue.getOctets();
                }
                catch(IOException e)
                {
                    // Logged here because the ParseException below does not carry the original
                    // exception.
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

        sequence.add(new Asn1OctetString(signedChallenge));
    }

    /**
     * Adds the optional fields to the sequence of this message.
     */
    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        super.addOptionalFields(sequence);

        // challenge-response-session-ID
        if(responseSessionId != null)
        {
            // Left out when null, and parsing a message without tag 119 keeps it null.
            sequence.add(new ASN1TaggedObject(new Asn1OctetString(responseSessionId), 119, true));
        }
    }
}
