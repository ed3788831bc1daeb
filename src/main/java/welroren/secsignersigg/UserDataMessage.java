package welroren.secsignersigg;

import java.text.ParseException;

/**
 * This message struct carries the user's data.
 */
public class UserDataMessage extends ServerResponse
{
    /**
     * The user data of this message.
     */
    private UserData userData;

    /**
     * Creates an user data message.
     *
     * @param resultCode  the result code of the response
     */
    public UserDataMessage(int resultCode)
    {
        // This message has type 20 (0x14).
        super(20, 1, resultCode);
    }

    /**
     * Parses the required fields.
     */
    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object dataVal = seq.get(startIndex++);
        if(dataVal instanceof Asn1Sequence)
        {
            // The nested sequence is handed whole to UserData for decoding.
            this.userData = new UserData((Asn1Sequence) dataVal);
        }
        else
            throw new ParseException("Parameter 'userData' is not of type ASNSequenceOrSet", 0);

        return startIndex;
    }

    /**
     * Adds the required fields to the sequence of this message.
     */
    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // userData must be set by parsing or by setUserData first; otherwise this call throws a
        // NullPointerException.
        sequence.add(this.userData.toAsn1());
    }

    /**
     * Sets the user data of this message.
     *
     * @param userData  the user data
     */
    public void setUserData(UserData userData)
    {
        this.userData = userData;
    }
}
