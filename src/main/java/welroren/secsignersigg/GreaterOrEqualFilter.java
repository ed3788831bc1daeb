/*
 * Greater-or-equal filter: it parses like the other attribute/value filters, encodes under context
 * tag 5 and prints as (attr>=value) with the escaped value.
 */
package welroren.secsignersigg;

public class GreaterOrEqualFilter extends AttributeValueFilter {

    protected GreaterOrEqualFilter(final Asn1TaggedObject p) throws FilterParseException {
        super(p);
    }

    @Override
    protected int getFilterType() {

        return 5;
    }

    @Override
    public String toString() {

        return new StringBuilder().append("(").append(getAttributeDescription()).append(">=")
                .append(getEscapedValue()).append(")").toString();
    }

}
