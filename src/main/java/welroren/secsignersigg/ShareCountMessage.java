/*
 * Protocol message with fixed type 1003 and version 1. It holds a result code and a missing-share
 * count as two integers after the base protocol fields, written and read in that order.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * This message struct carries a result code and the number of missing shares.
 */
public class ShareCountMessage extends ProtocolMessage
{
    private int resultCode;
    private int missingShareCount;

    public ShareCountMessage(int aResultCode, int aMissingShareCount)
    {
        // This message has type 1003 (0x3EB).
        super(1003, 1);
        this.resultCode = aResultCode;
        this.missingShareCount = aMissingShareCount;
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence aSeq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(aSeq);

        ASN1Object itm = aSeq.get(startIndex++);

        // BigInteger.intValue keeps only the low 32 bits, so values outside the int range wrap
        // instead of failing.
        if (itm instanceof AsnInteger)
            this.resultCode = ((AsnInteger) itm).getValue().intValue();
        else
            throw new ParseException("Parameter 'resultCode' is not of type ASNInteger", 0);

        itm = aSeq.get(startIndex++);

        if (itm instanceof AsnInteger)
            this.missingShareCount = ((AsnInteger) itm).getValue().intValue();
        else
            throw new ParseException("Parameter 'missingShareCount' is not of type ASNInteger", 0);

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // Result code comes first, then the count; reversing the order on only one side would swap
        // the two values at the other end.
        sequence.add(new AsnInteger(BigInteger.valueOf(this.resultCode)));
        sequence.add(new AsnInteger(BigInteger.valueOf(this.missingShareCount)));
    }
}
