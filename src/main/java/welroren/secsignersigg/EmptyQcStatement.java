/*
 * Represents an extension whose value is carried but not rendered. The no-argument constructor
 * builds a non-critical extension with a null ASN.1 value, the other wraps a parsed one, and
 * format emits at most the prefix.
 */
package welroren.secsignersigg;

/**
 * Certificate extension parser for certificate extensions of EmptyQcStatement.
 */
public class EmptyQcStatement extends CertExtension
{
    public EmptyQcStatement()
    {
        extensionId = ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.EMPTY_QC_STATEMENT);
        critical = false;
        value = Asn1Null.INSTANCE;
    }

    public EmptyQcStatement(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        // The prefix is written only when this is the first item, so a nested caller gets an empty
        // string.
        if (first)
        {
            buf.append(prefix);
        }
        return buf.toString();
    }
}
