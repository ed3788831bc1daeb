/*
 * Reads and writes one auth session ID, placed right after the base class's required fields in an
 * ASN.1 sequence. Parsing and encoding use the same position, so the two methods must be changed
 * together.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Describes a general client info request or response message, that contains an authSessionID.
 */
public class AuthSessionRefMessage extends ClientInfoBase
{
    /**
     * The auth session ID.
     */
    private long authSessionId;

    public AuthSessionRefMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object val = seq.get(startIndex++);

        // BigInteger.longValue keeps only the low 64 bits, so a wider integer is truncated rather
        // than rejected.
        if (val instanceof AsnInteger)
            authSessionId = ((AsnInteger) val).getValue().longValue();
        else
            throw new ParseException("Parameter 'authSessionID' is not of type ASNUTF8String", 0);

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // Written at the same position parseRequiredFields reads it from.
        sequence.add(new AsnInteger(BigInteger.valueOf(authSessionId)));
    }

    public long getAuthSessionId()
    {
        return authSessionId;
    }
}
