/*
 * Decodes a QC type statement, a sequence of type OIDs, into three flags for electronic signature,
 * electronic seal and website authentication. format renders the flags that are set as an English
 * sentence.
 */
package welroren.secsignersigg;

/**
 * Certificate extension parser for certificate extensions of QcTypeStatement.
 */
public class QcTypeStatement extends CertExtension
{
    private boolean electronicSignature;
    private boolean electronicSeal;
    private boolean websiteAuthentication;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public QcTypeStatement(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        Asn1Sequence seq = (Asn1Sequence) obj;
        ASN1ObjectIdentifier objid;
        for (int i = 0; i < seq.size(); i++)
        {
            // Every element must be an OID. OIDs matching none of the three types are skipped
            // without error, and repeats have no further effect.
            objid = (ASN1ObjectIdentifier) seq.get(i);
            if (objid.matches(ASN1ObjectIdentifier.QC_TYPE_ESIGN))
            {
                electronicSignature = true;
            }
            else if (objid.matches(ASN1ObjectIdentifier.QC_TYPE_ESEAL))
            {
                electronicSeal = true;
            }
            else if (objid.matches(ASN1ObjectIdentifier.QC_TYPE_WEB))
            {
                websiteAuthentication = true;
            }
        }
    }

    /**
     * Only the seal flag has a getter; the other two flags are read only by format.
     */
    public boolean isElectronicSeal()
    {
        return electronicSeal;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        // Each type that is set adds a phrase ending in a space. For example, signature and seal
        // give "Certificate for electronic signatures electronic seals as defined in ...", and
        // with no flags the text goes straight to "Certificate for as defined in ...".
        buf.append("Certificate for ");

        if (electronicSignature)
        {
            buf.append("electronic signatures ");
        }
        if (electronicSeal)
        {
            buf.append("electronic seals ");
        }
        if (websiteAuthentication)
        {
            buf.append("website authentication ");
        }

        buf.append("as defined in Regulation (EU) No 910/2014");
        return buf.toString();
    }
}
