/*
 * Keeps the string form of an extension value, taken once at construction, and prints it after an
 * optional prefix.
 */
package welroren.secsignersigg;

/**
 * Certificate extension parser for certificate extensions with a String Identifier value.
 */
public class IdentifierStringExtension extends CertExtension
{
    private String stringValue;

    public IdentifierStringExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        // obj must be non-null. Its toString result is cached here, so format does no further
        // decoding.
        stringValue = obj.toString();
    }

    @Override
    public ASN1ObjectIdentifier getExtensionId()
    {
        // Reports the fixed identifier, not the extId passed to the constructor, which still sits
        // in extensionId.
        return ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.IDENTIFIER_STRING_EXTENSION);
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        buf.append(stringValue);
        return buf.toString();
    }
}
