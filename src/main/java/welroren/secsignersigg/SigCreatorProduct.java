/*
 * Builds and parses a signature attribute that names the product which created a signature. The
 * building constructor appends two pairs to the attribute values, each an OID followed by a UTF-8
 * string: product name first, then version. The parsing constructor requires exactly two pairs of
 * two elements each and matches them by OID in either order. format prints the attribute type and
 * both strings.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Signature attribute holding the product name and version of the signature creator.
 */
public class SigCreatorProduct extends SignatureAttribute
{
    private String productName;
    private String productVersion;

    public SigCreatorProduct(String name, String version)
    {
        super(ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.SIG_CREATOR_PRODUCT));

        // Appends to the value sequence held by the superclass instead of creating a new one.
        Asn1Sequence seq = getAttributeValues();
        Asn1Sequence pol = new Asn1Sequence(true);
        pol.add(ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.PRODUCT_NAME));
        pol.add(new Asn1Utf8String(name));
        seq.add(pol);

        pol = new Asn1Sequence(true);
        pol.add(
                ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.PRODUCT_VERSION));
        pol.add(new Asn1Utf8String(version));
        seq.add(pol);
    }

    public SigCreatorProduct(Asn1Sequence seq) throws ParseException
    {
        // The superclass receives seq before any check, so a malformed sequence is rejected only
        // after that call.
        super(ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.SIG_CREATOR_PRODUCT), seq);

        // Exactly two pairs are required; a sequence with only a name, or with an extra pair,
        // fails.
        if (seq.size() != 2)
        {
            throw new ParseException("SigCreatorProduct size " + seq.size(), 0);
        }

        ASN1ObjectIdentifier oid;
        Asn1Sequence pol;
        String str;
        for (int i = 0; i < seq.size(); i++)
        {
            pol = (Asn1Sequence) seq.get(i);
            if (pol.size() != 2)
            {
                throw new ParseException("SigCreatorProduct attribute " + i + " size " + pol.size(), 0);
            }
            oid = (ASN1ObjectIdentifier) pol.get(0);
            // The second element is read through toString, so its type is not checked.
            str = pol.get(1).toString();
            // Pairs may come in either order, but a duplicate OID is not rejected. For example,
            // two PRODUCT_NAME pairs set productName twice and leave productVersion null.
            if (oid.matches(ASN1ObjectIdentifier.PRODUCT_NAME))
            {
                productName = str;
            }
            else if (oid.matches(ASN1ObjectIdentifier.PRODUCT_VERSION))
            {
                productVersion = str;
            }
            else
            {
                throw new ParseException("SigCreatorProduct attribute " + i + " OID " + oid, 0);
            }
        }
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductVersion()
    {
        return productVersion;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        String indent = prefix + "    ";

        StringBuilder buf = new StringBuilder();

        if (first)
        {
            buf.append(prefix);
        }
        buf.append("{\n");

        // The attribute type gets its own indented line. A missing name or version prints as
        // "null".
        buf.append(getAttributeType().format(indent, true) + '\n');

        buf.append(indent + ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.PRODUCT_NAME) + " = " + productName + '\n');

        buf.append(indent + ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.PRODUCT_VERSION) + " = " + productVersion + '\n');

        buf.append(prefix + "}");
        return buf.toString();
    }
}
