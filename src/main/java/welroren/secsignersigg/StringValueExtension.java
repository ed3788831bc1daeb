package welroren.secsignersigg;

/**
 * Certificate extension parser for certificate extensions with a simple String value.
 */
public class StringValueExtension extends CertExtension
{
    private String stringValue;

    /**
     * Uses the fixed STRING_VALUE_EXTENSION id, is non-critical, and encodes v as UTF8String.
     */
    public StringValueExtension(String v)
    {
        stringValue = v;
        extensionId = ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.STRING_VALUE_EXTENSION);
        critical = false;
        value = new Asn1Utf8String(v);
    }

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public StringValueExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        // The text comes from the value object's toString, whatever its string type.
        stringValue = obj.toString();
    }

    /**
     * Returns the string value.
     *
     * @return The String value of this extension.
     */
    public String getValue()
    {
        return stringValue;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        // Only the string is printed, with no braces or field name.
        buf.append(stringValue);
        return buf.toString();
    }
}
