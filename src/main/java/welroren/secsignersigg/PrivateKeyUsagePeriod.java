/*
 * Decodes a private key usage period, a sequence of context-tagged generalized times, into
 * notBefore (tag 0) and notAfter (tag 1). format prints the dates that are present inside braces.
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.Date;

/**
 * Certificate extension parser for certificate extensions of Private Key Usage Period.
 */
public class PrivateKeyUsagePeriod extends CertExtension
{
    private Date notBefore;
    private Date notAfter;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     * @throws ParseException
     */
    public PrivateKeyUsagePeriod(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
            throws ParseException
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        Asn1Sequence seq = (Asn1Sequence) obj;
        int tag;
        Asn1Time time;
        for (int i = 0; i < seq.size(); i++)
        {
            ASN1TaggedObject t = (ASN1TaggedObject) seq.get(i);
            tag = t.getTag();
            // The content is converted to a generalized time for every element before its tag is
            // checked.
            time = (Asn1Time) t.getObjectAs(Asn1.GENERALIZED_TIME);
            switch (tag)
            {
            case 0:
                notBefore = time.getDate();
                break;
            case 1:
                notAfter = time.getDate();
                break;
            default:
                // Any tag other than 0 or 1 aborts parsing. A repeated tag overwrites the earlier
                // date.
                throw new ParseException("Unknown tag in PrivKeyPeriod: " + tag, 0);
            }
        }
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        String indent = prefix + "    ";
        if (first)
        {
            buf.append(prefix);
        }
        buf.append("{\n");
        // Each date is optional; with neither present, the output is only the braces. Dates print
        // through Date.toString, which uses the JVM default time zone.
        if (notBefore != null)
        {
            buf.append(indent);
            buf.append("not before = ");
            buf.append(notBefore);
            buf.append('\n');
        }
        if (notAfter != null)
        {
            buf.append(indent);
            buf.append("not after = ");
            buf.append(notAfter);
            buf.append('\n');
        }
        buf.append(prefix + "}");
        return buf.toString();
    }
}
