/*
 * Approximate-match filter: it parses like the other attribute/value filters, encodes under
 * context tag 8 and prints as (attr~=value) with the escaped value.
 */
package welroren.secsignersigg;

public class ApproxMatchFilter extends AttributeValueFilter {

    protected ApproxMatchFilter(final Asn1TaggedObject p) throws FilterParseException {
        super(p);
    }

    @Override
    protected int getFilterType() {

        return 8;
    }

    @Override
    public String toString() {

        return new StringBuilder().append("(").append(getAttributeDescription()).append("~=")
                .append(getEscapedValue()).append(")").toString();
    }

}
