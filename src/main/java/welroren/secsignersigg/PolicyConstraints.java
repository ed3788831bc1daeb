/*
 * Decodes a policy constraints extension, a sequence of optional context-tagged integers, and
 * renders them as German sentences. The constructor stores tag 0 as requireExplicitPolicy and tag
 * 1 as inhibitPolicyMapping, and rejects any other tag. format writes one sentence for each field
 * present, follows each with a newline and the indent, and finally trims the last such separator.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Certificate extension parser for certificate extensions of Policy Constraints.
 */
public class PolicyConstraints extends CertExtension
{
    private AsnInteger requireExplicitPolicy;
    private AsnInteger inhibitPolicyMapping;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     * @throws ParseException
     */
    public PolicyConstraints(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
            throws ParseException
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        Asn1Sequence seq = (Asn1Sequence) obj;
        // Each element must be a tagged object. A repeated tag overwrites the earlier value.
        for (int i = 0; i < seq.size(); i++)
        {
            ASN1TaggedObject t = (ASN1TaggedObject) seq.get(i);
            int tag = t.getTag();
            switch (tag)
            {
            case 0:
                requireExplicitPolicy = (AsnInteger) t.getObjectAs(Asn1.INTEGER);
                break;
            case 1:
                inhibitPolicyMapping = (AsnInteger) t.getObjectAs(Asn1.INTEGER);
                break;
            default:
                throw new ParseException("unknown tag in polCnstr: " + tag, tag);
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

        // PolicyConstraints:
        if (null != requireExplicitPolicy)
        {
            buf.append("Eine von ");
            // The count is narrowed to int. A value of 0 refers to this CA; otherwise, for
            // example, n = 2 yields "der 2. folgenden".
            int n = requireExplicitPolicy.getValue().intValue();
            if (0 == n)
            {
                buf.append("dieser");
            }
            else
            {
                buf.append("der " + n + ". folgenden");
            }
            buf.append(" CA festgelegte Richtlinie muss in allen nachfolgenden " + "Zertifikaten der Kette enthalten sein.");
            buf.append('\n');
            buf.append(indent);
        }

        if (null != inhibitPolicyMapping)
        {
            buf.append("Das Ersetzen von Richtlinien durch gleichwertige ist in allen nachfolgenden " + "Zertifikaten der Kette nicht erlaubt");
            int n = inhibitPolicyMapping.getValue().intValue();
            // A value of 0 means the restriction applies at once, so no starting certificate is
            // named.
            if (0 != n)
            {
                buf.append(" (beginnend mit dem " + n + ". folgenden Zertifikat)");
            }
            buf.append('\n');
            buf.append(indent);
        }

        // Removes the newline and indent appended after the last sentence. For example, with
        // prefix "" and only requireExplicitPolicy set, buf ends with "\n" plus four spaces, and
        // those 5 characters are cut.
        buf.setLength(buf.length() - indent.length() - 1);
        return buf.toString();
    }

}
