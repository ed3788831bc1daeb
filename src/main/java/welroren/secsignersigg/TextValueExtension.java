package welroren.secsignersigg;

/**
 * Certificate extension parser for arbitrary text extensions.
 */
public class TextValueExtension extends CertExtension
{
    private String textValue;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public TextValueExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        // Text comes from toString of whatever object was passed.
        textValue = obj.toString();
    }

    @Override
    public ASN1ObjectIdentifier getExtensionId()
    {
        // Always reports TEXT_VALUE_EXTENSION. The id given to the constructor is stored but not
        // returned here.
        return ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.TEXT_VALUE_EXTENSION);
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }

        buf.append(textValue);
        return buf.toString();
    }
}
