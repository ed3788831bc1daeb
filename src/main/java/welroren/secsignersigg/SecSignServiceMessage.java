package welroren.secsignersigg;

import java.text.ParseException;

/**
 * This message struct carries a SecSign ID together with a service name and a service address.
 */
public class SecSignServiceMessage extends ClientInfoBase
{
    /**
     * The SecSign ID.
     */
    private String secSignId;

    /**
     * The service name.
     */
    private String serviceName;

    /**
     * The service address.
     */
    private String serviceAddress;

    /**
     * Creates an empty message.
     *
     * @param msgType the message type
     * @param version the version number
     */
    public SecSignServiceMessage(int msgType, int version)
    {
        // There are no setters, so the three strings come only from parsing; a fresh instance
        // passes nulls to Asn1Utf8String.
        super(msgType, version);
    }

    /**
     * Parses the required fields.
     */
    @Override
    public int parseRequiredFields(final Asn1Sequence seq) throws ParseException
    {
        // Three UTF8 strings follow the base fields in fixed order: SecSign ID, service name,
        // service address.
        int startIndex = super.parseRequiredFields(seq);

        ASN1Object val = seq.get(startIndex++);
        if (val instanceof Asn1Utf8String)
            this.secSignId = val.toString();
        else
            throw new ParseException("Parameter 'secSignID' is not of type ASNUTF8String", 0);

        val = seq.get(startIndex++);
        if (val instanceof Asn1Utf8String)
            this.serviceName = val.toString();
        else
            throw new ParseException("Parameter 'serviceName' is not of type ASNUTF8String", 0);

        val = seq.get(startIndex++);
        if (val instanceof Asn1Utf8String)
            this.serviceAddress = val.toString();
        else
            throw new ParseException("Parameter 'serviceAddress' is not of type ASNUTF8String", 0);

        return startIndex;
    }

    /**
     * Adds the required fields to the sequence of this message.
     */
    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // Must match the parse order above, or a round trip swaps fields.
        sequence.add(new Asn1Utf8String(this.secSignId));
        sequence.add(new Asn1Utf8String(this.serviceName));
        sequence.add(new Asn1Utf8String(this.serviceAddress));
    }

    public String getSecSignId()
    {
        return secSignId;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getServiceAddress()
    {
        return serviceAddress;
    }
}
