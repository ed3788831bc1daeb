package welroren.secsignersigg;

import java.text.ParseException;

/**
 * This message struct carries an authorization code and a redirect URL.
 */
public class AuthorizationMessage extends ServerResponse
{
    /**
     * The authorization code.
     */
    private String authorizationCode;

    /**
     * The redirect URL.
     */
    private String redirectUrl;

    public AuthorizationMessage(int resultCode)
    {
        super(resultCode);
        // Type 73 replaces the type set by the base constructor.
        setMessageType(73);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        // Both fields are positional: a redirect URL can only be read when an authorization code
        // comes before it, and missing elements leave the fields null.
        if(startIndex < seq.size())
        {
            ASN1Object item = seq.get(startIndex++);

            if(item instanceof Asn1Utf8String)
                this.authorizationCode = item.toString();
            else
                throw new ParseException("Parameter 'authorizationCode' is not of type ASNUTF8String", 0);
        }

        if(startIndex < seq.size())
        {
            ASN1Object item = seq.get(startIndex++);

            if(item instanceof Asn1Utf8String)
                this.redirectUrl = item.toString();
            else
                throw new ParseException("Parameter 'redirectUrl' is not of type ASNUTF8String", 0);
        }

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        // Both strings are always written, so set them before serializing; null values are passed
        // to Asn1Utf8String unchecked.
        super.addRequiredFields(sequence);

        // authorizationCode
        sequence.add(new Asn1Utf8String(this.authorizationCode));

        // redirectUrl
        sequence.add(new Asn1Utf8String(this.redirectUrl));
    }

    /**
     * Sets the authorization code of this message.
     *
     * @param authorizationCode  the authorization code
     */
    public void setAuthorizationCode(String authorizationCode)
    {
        this.authorizationCode = authorizationCode;
    }

    /**
     * Sets the redirect URL of this message.
     *
     * @param redirectUrl  the redirect URL
     */
    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }
}
