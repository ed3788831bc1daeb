package welroren.secsignersigg;

/**
 * Certificate extension without a parser; its formatted output is empty.
 */
public class BlankExtension extends CertExtension
{
    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public BlankExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
    }

    /**
     * Returns an empty string even when first is true, so not even the prefix is written.
     */
    @Override
    public String format(String prefix, boolean first)
    {
        return "";
    }
}
