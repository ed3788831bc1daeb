/*
 * Keyed message that carries a public key and a signed public key as two octet strings after the
 * user and key fields of UserKeyedMessage. It also holds up to eleven optional UTF8 string
 * attributes identified by tags 50000 to 50010. Each attribute is stored in the field named after
 * its tag. parseOptionalField fills one field per tagged element, and addOptionalFields writes
 * every non-null one back under the same tag. Tags outside that range go to UserKeyedMessage,
 * which reads tag 10020 as the reference ID.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * This message struct carries a public key, the signed public key and optional string attributes.
 */
public class PublicKeyAttributesMessage extends UserKeyedMessage
{
    /**
     * Both keys are kept as raw bytes; their inner structure is not checked here.
     */
    private byte[] publicKey;
    private byte[] signedPublicKey;
    /**
     * One field per tag, declared in no particular order; null means the tag was absent from the
     * parsed message.
     */
    private String attribute50000;
    private String attribute50008;
    private String attribute50009;
    private String attribute50010;
    private String attribute50001;
    private String attribute50002;
    private String attribute50003;
    private String attribute50004;
    private String attribute50005;
    private String attribute50006;
    private String attribute50007;

    /**
     * The no-argument form uses message type 52 and version 1.
     */
    public PublicKeyAttributesMessage()
    {
        this(52, 1);
    }

    public PublicKeyAttributesMessage(int msgType, int version)
    {
        super(msgType, version);
    }

    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        // Type mismatches thrown inside this block are caught below and rethrown with the generic
        // decode prefix, and so are failures from getOctets.
        try
        {
            ASN1Object obj = seq.get(startIndex++);

            if (obj instanceof Asn1OctetString)
                publicKey = ((Asn1OctetString)obj).getOctets();
            else
                throw new ParseException("Parameter 'publicKey' is not of type ASNOctetString", 0);

            // The signed key must directly follow the public key; parsing relies on this order,
            // and addRequiredFields writes them in the same order.
            obj = seq.get(startIndex++);

            if (obj instanceof Asn1OctetString)
                signedPublicKey = ((Asn1OctetString)obj).getOctets();
            else
                throw new ParseException("Parameter 'signedPublicKey' is not of type ASNOctetString", 0);
        }
        catch (Exception e)
        {
            throw new ParseException("Could not decode required parameter: " + e.getMessage(), 0);
        }

        return startIndex;
    }

    @Override
    public void parseOptionalField(final ASN1TaggedObject ot) throws ParseException
    {
        // Every case below follows the same pattern: read the tagged content as a UTF8 string and
        // store it, or log and keep the old value if the content is null. A repeated tag
        // overwrites the earlier value.
        Asn1Utf8String attrValue;
        switch(ot.getTagNumber())
        {
            case 50000:
                // A tag whose content is not a UTF8 string fails at this cast instead of producing
                // a ParseException.
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50000 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50001:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50001 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50002:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50002 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50003:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50003 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50004:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50004 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50005:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50005 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50006:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50006 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50007:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50007 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50008:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50008 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50009:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50009 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            case 50010:
                attrValue = (Asn1Utf8String)ot.getObject(Asn1.UTF_8_STRING);
                if (null != attrValue)
                    attribute50010 = attrValue.toString();
                else
                    Logger.log("Parameter is null.");
                break;

            default:
                // Any other tag, including 10020 for the reference ID, is handled by
                // UserKeyedMessage.
                super.parseOptionalField(ot);
                break;
        }
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        sequence.add(new Asn1OctetString(publicKey));
        sequence.add(new Asn1OctetString(signedPublicKey));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence)
    {
        // The superclass writes its optional fields first, so a reference ID comes before these
        // attributes.
        super.addOptionalFields(sequence);

        // Attributes are emitted in ascending tag order, 50000 through 50010, whatever the order
        // of the field declarations. An empty string is still written, since only null is skipped.
        if (null != attribute50000)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50000), 50000, true));
        }

        if (null != attribute50001)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50001), 50001, true));
        }

        if (null != attribute50002)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50002), 50002, true));
        }

        if (null != attribute50003)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50003), 50003, true));
        }

        if (null != attribute50004)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50004), 50004, true));
        }

        if (null != attribute50005)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50005), 50005, true));
        }

        if (null != attribute50006)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50006), 50006, true));
        }

        if (null != attribute50007)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50007), 50007, true));
        }

        if (null != attribute50008)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50008), 50008, true));
        }

        if (null != attribute50009)
        {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50009), 50009, true));
        }

        if (null != attribute50010)
        {
            // With all eleven attributes set, eleven tagged elements follow the superclass's
            // optional fields.
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(attribute50010), 50010, true));
        }
    }

    /**
     * Returns the stored array directly, not a copy.
     */
    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public byte[] getSignedPublicKey()
    {
        return signedPublicKey;
    }

    /**
     * Each attribute getter returns null when its tag was not present in the parsed message.
     */
    public String getAttribute50000()
    {
        return attribute50000;
    }

    public String getAttribute50001()
    {
        return attribute50001;
    }

    public String getAttribute50002()
    {
        return attribute50002;
    }

    public String getAttribute50003()
    {
        return attribute50003;
    }

    public String getAttribute50004()
    {
        return attribute50004;
    }

    public String getAttribute50005()
    {
        return attribute50005;
    }

    public String getAttribute50006()
    {
        return attribute50006;
    }

    public String getAttribute50007()
    {
        return attribute50007;
    }

    public String getAttribute50008()
    {
        return attribute50008;
    }

    public String getAttribute50009()
    {
        return attribute50009;
    }

    public String getAttribute50010()
    {
        return attribute50010;
    }
}
