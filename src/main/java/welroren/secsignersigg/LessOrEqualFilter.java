/*
 * Less-or-equal filter: it parses like the other attribute/value filters, encodes under context
 * tag 6 and prints as (attr<=value) with the escaped value.
 */
package welroren.secsignersigg;

public class LessOrEqualFilter extends AttributeValueFilter {

    protected LessOrEqualFilter(final Asn1TaggedObject p) throws FilterParseException {
        super(p);
    }

    @Override
    protected int getFilterType() {

        return 6;
    }

    @Override
    public String toString() {


        return new StringBuilder().append("(").append(getAttributeDescription()).append("<=")
                .append(getEscapedValue()).append(")").toString();
    }

}
