/*
 * Abstract base for messages that carry a user ID and a key ID as required fields after the
 * ClientInfoBase fields, plus an optional reference ID under tag 10020. Subclasses call the super
 * parse and add methods first and continue from the returned index, so these two fields come
 * before theirs.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Describes a generic client info message that contains a "Resource Descriptor" (user ID, key ID, reference id).
 */
public abstract class UserKeyedMessage extends ClientInfoBase
{
    /**
     * The user ID.
     */
    private String userId;
    /**
     * A key ID relative to that user.
     */
    private int keyId;
    /**
     * Optional reference ID, only sent when greater than zero.
     */
    private long referenceId;

    protected UserKeyedMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object userIdObj = seq.get(startIndex++);

        if (userIdObj instanceof Asn1Utf8String)
            userId = userIdObj.toString();
        else
            throw new ParseException("Parameter 'userID' is not of type ASNUTF8String", 0);

        ASN1Object keyIdObj = seq.get(startIndex++);

        // intValue keeps only the low 32 bits of the key ID.
        if (keyIdObj instanceof AsnInteger)
            keyId = ((AsnInteger) keyIdObj).getValue().intValue();
        else
            throw new ParseException("Parameter 'keyID' is not of type ASNInteger", 0);

        return startIndex;
    }

    @Override
    public void parseOptionalField(final ASN1TaggedObject tag) throws ParseException
    {
        switch (tag.getTagNumber())
        {
        case 10020:
            // The cast assumes the tagged content is an integer; any other type fails here instead
            // of producing a ParseException.
            AsnInteger attrValue = (AsnInteger) tag.getObject(Asn1.INTEGER);
            referenceId = attrValue.getValue().longValue();
            break;
        default:
            super.parseOptionalField(tag);
            break;
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        sequence.add(new Asn1Utf8String(userId));
        sequence.add(new AsnInteger(BigInteger.valueOf(keyId)));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        super.addOptionalFields(sequence);

        // A reference ID of zero or below is not written. After parsing, zero is also the value
        // when tag 10020 was absent.
        if (referenceId > 0)
            sequence.add(new ASN1TaggedObject(new AsnInteger(BigInteger.valueOf(referenceId)), 10020, true));
    }

    public String getUserId()
    {
        // The user ID is stored as received but returned lowercased; toLowerCase without an
        // argument uses the default locale.
        return userId == null ? null : userId.toLowerCase();
    }

    public int getKeyId()
    {
        return keyId;
    }

    public long getReferenceId()
    {
        return referenceId;
    }
}
