package welroren.secsignersigg;

/**
 * Certificate extension parser for certificate extensions with a simple date-time value.
 */
public class TimeValueExtension extends CertExtension
{
    private Asn1Time timeValue;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public TimeValueExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        // The value must be an Asn1Time; any other type fails here with ClassCastException.
        timeValue = (Asn1Time) obj;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }

        // The time is printed exactly as Asn1Time.toString renders it.
        buf.append(timeValue.toString());
        return buf.toString();
    }
}
