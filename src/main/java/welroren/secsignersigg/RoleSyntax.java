/*
 * Decodes a role attribute: a sequence with an optional authority under tag 0 followed by a
 * required role name under tag 1, both parsed as GeneralName. format prints them inside braces.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Certificate extension parser for certificate extensions of Role Syntax.
 */
public class RoleSyntax extends CertExtension
{
    private GeneralName authority;
    private GeneralName roleName;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     * @throws ParseException
     */
    public RoleSyntax(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
            throws ParseException
    {
        extensionId = extId;
        critical = crit;
        value = obj;

        // This explicit check makes a wrong type fail with a ParseException instead of a
        // ClassCastException.
        if (!(obj instanceof Asn1Sequence))
        {
            throw new ParseException("Attribute Role must be SEQUENCE, not " + obj, 0);
        }

        Asn1Sequence seq = (Asn1Sequence) obj;
        ASN1TaggedObject t = (ASN1TaggedObject) seq.get(0);
        int i = 0;

        // With tag 0 first, the authority is consumed and the next element must carry the role
        // name; otherwise the first element itself must carry tag 1. Elements after the role name
        // are not read.
        if (t.getTag() == 0)
        {
            // The content of the tagged element is cast to a tagged object and handed to
            // GeneralName.
            authority = new GeneralName((ASN1TaggedObject) t.getObject());
            t = (ASN1TaggedObject) seq.get(++i);
        }

        if (t.getTag() != 1)
        {
            throw new ParseException("Invalid tag " + t.getTag() + " in attribute Role: " + seq, 0);
        }

        roleName = new GeneralName((ASN1TaggedObject) t.getObject());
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

        if (authority != null)
        {
            buf.append(indent + "Role authority: " + authority + '\n');
        }

        // A successful construction always sets roleName, so only the authority line is
        // conditional.
        buf.append(indent + "Role name: " + roleName + '\n');

        buf.append(prefix + "}");
        return buf.toString();
    }

}
