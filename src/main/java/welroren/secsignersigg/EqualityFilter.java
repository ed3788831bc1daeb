/*
 * Equality filter: it is built from an attribute name and value string or parsed from ASN.1,
 * encodes under context tag 3 and prints as (attr=escapedValue).
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class EqualityFilter extends AttributeValueFilter {


   public EqualityFilter(String attributeDescription, String assertionValue)
            throws ParseException {

        super(attributeDescription, assertionValue);
    }

    protected EqualityFilter(final Asn1TaggedObject p) throws FilterParseException {
        super(p);
    }

    @Override
    protected int getFilterType() {

        return 3;
    }

    @Override
    public String toString() {

        return new StringBuilder().append("(").append(getAttributeDescription()).append("=")
                .append(getEscapedValue()).append(")").toString();
    }

}
