/*
 * Extensible-match LDAP filter parsed from a tagged ASN.1 SEQUENCE. Its elements carry context
 * tags 1 to 4 for the matching rule, attribute type, match value and dnAttributes flag. The parsed
 * sequence is kept, and encode reuses it as received, so re-encoding reproduces the input. Only
 * when no sequence is held does encode rebuild one from the fields. toString writes the fields as
 * attr:dn:rule:=value.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

public class ExtensibleMatchFilter extends Filter {

   private String attributeType;
    private boolean dnAttributes;
    /**
     * Holds the element sequence exactly as received; when it is non-null, encode uses it in place
     * of the individual fields.
     */
    private Asn1Sequence encodedFilters;
    private String matchingRule;
    private String matchValue;

    public ExtensibleMatchFilter(final Asn1TaggedObject p) throws FilterParseException {

        try {
            encodedFilters = (Asn1Sequence) p.getObject(Asn1.SEQUENCE);
            for (int i = 0; i < encodedFilters.size(); i++) {
                final Asn1TaggedObject to = (Asn1TaggedObject) encodedFilters.get(i);
                // Tags outside 1 to 4 are skipped without error, and a repeated tag overwrites the
                // earlier value.
                switch (to.getTag()) {
                   case 1:
                    matchingRule = new String(((Asn1OctetString) to.getObject(Asn1.OCTET_STRING))
                            .getOctets(), StandardCharsets.UTF_8);
                    break;
                  case 2:
                    attributeType = new String(((Asn1OctetString) to.getObject(Asn1.OCTET_STRING))
                            .getOctets(), StandardCharsets.UTF_8);
                    break;
                  case 3:
                    matchValue = new String(((Asn1OctetString) to.getObject(Asn1.OCTET_STRING))
                            .getOctets(), StandardCharsets.UTF_8);
                    break;
                  case 4:
                    dnAttributes = ((Asn1Boolean) to.getObject(Asn1.BOOLEAN)).getValue();
                    break;
                  default:
                        break;
                }
            }
        } catch (ParseException | IOException e) {
            throw new FilterParseException(
                    "The sub filters in an LDAP extensible-match-filter cannot be parsed: "
                            + e.getMessage(),
                    e);
        }
    }

    @Override
    protected Asn1TaggedObject encode() {

        Asn1Sequence seq;
        if (encodedFilters == null) {
            seq = new Asn1Sequence(true);
            // The matching rule and attribute type are optional and are left out when null.
            if (matchingRule != null) {
                seq.add(new Asn1TaggedObject(
                        new Asn1OctetString(matchingRule.getBytes(StandardCharsets.UTF_8)),
                        1, true));
            }

            if (attributeType != null) {
                seq.add(new Asn1TaggedObject(
                        new Asn1OctetString(attributeType.getBytes(StandardCharsets.UTF_8)),
                        2, true));
            }

            // The match value is written unconditionally, since the rebuilt sequence always
            // carries tag 3.
            seq.add(new Asn1TaggedObject(
                    new Asn1OctetString(matchValue.getBytes(StandardCharsets.UTF_8)),
                    3, true));

            // dnAttributes is written only when true, so false is expressed by its absence.
            if (dnAttributes) {
                seq.add(new Asn1TaggedObject(Asn1Boolean.valueOf(dnAttributes),
                        4, true));
            }
        } else {
            seq = encodedFilters;
        }

        // Context tag 9 marks the extensible-match choice, whichever sequence was chosen above.
        return new Asn1TaggedObject(seq, 9, false, true, true);
    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        // With attribute "cn", dnAttributes true, rule "caseExactMatch" and value "x", the result
        // is "(cn:dn:caseExactMatch:=x)"; each missing part is simply omitted.
        if (attributeType != null) {
            sb.append(attributeType);
        }

        if (dnAttributes) {
            sb.append(":dn");
        }

        if (matchingRule != null) {
            sb.append(":").append(matchingRule);
        }

        sb.append(":=").append(matchValue).append(")");
        return sb.toString();
    }


}
