/*
 * Shared base for LDAP filters that pair an attribute description with an assertion value, both
 * stored as raw bytes. The values come either from strings or from a two-element ASN.1 SEQUENCE of
 * octet strings. Subclasses supply only their context tag through getFilterType and their operator
 * in toString. encode wraps the two octet strings under that tag, and objectGUID or objectSid
 * values are converted to binary and printed as escaped hex.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

public abstract class AttributeValueFilter extends Filter {

    private byte[] assertionValue;

    private byte[] attributeDescription;

    /**
     * Set only by setAttributeDescription; the ASN.1 constructor leaves both flags false, so
     * parsed values always print with text escaping.
     */
    private boolean isGuid = false;

    private boolean isObjectSid = false;

    protected AttributeValueFilter(final String attributeDescription, final String assertionValue)
            throws ParseException {

        // Order matters: setAssertionValue reads the GUID/SID flags that setAttributeDescription
        // sets, so swapping these lines would store GUID or SID values as plain UTF-8.
        this.setAttributeDescription(attributeDescription);
        this.setAssertionValue(assertionValue);
    }

    protected AttributeValueFilter(final Asn1TaggedObject p) throws FilterParseException {

        try {
            final Asn1Sequence seq = (Asn1Sequence) p.getObject(Asn1.SEQUENCE);
            attributeDescription = ((Asn1OctetString) seq.get(0)).getOctets();
            assertionValue = ((Asn1OctetString) seq.get(1)).getOctets();
        } catch (Exception e) {
            throw new FilterParseException(
                    "Attribute description and value in an LDAP filter cannot be parsed: "
                            + e.getMessage(),
                    e);
        }
    }

    public void setAttributeDescription(String attributeDescription) {

      this.attributeDescription = attributeDescription.getBytes(StandardCharsets.UTF_8);
      // The match ignores case, so "OBJECTSID" also selects SID encoding; calling this later
      // changes the flags but not the assertion bytes already stored.
      isObjectSid = attributeDescription.equalsIgnoreCase("objectSid");
      isGuid = attributeDescription.equalsIgnoreCase("objectGUID");
    }

    public String getAttributeDescription() {

        return new String(attributeDescription, StandardCharsets.UTF_8);
    }

    private final void setAssertionValue(String value) throws ParseException {

      this.assertionValue = isGuid
              ? GuidEncoder.encode(value)
              : isObjectSid
                 ? SidEncoder.encode(value)
                 : value.getBytes(StandardCharsets.UTF_8);
    }

    public String getEscapedValue() {

        // objectGUID and objectSid values are binary, so every octet is escaped.
        if (isGuid || isObjectSid) {
            // The hex text is uppercased, then each pair of characters gets a backslash in front,
            // so the bytes 0A FF print as \0A\FF.
            return Hex.toHexString(assertionValue).toUpperCase().replaceAll("..", "\\\\$0");
        }
        // The backslash is replaced first so that the backslashes added by the later replacements
        // are not escaped again; for example "a*b" becomes "a\2Ab".
        return new String(assertionValue, StandardCharsets.UTF_8)
                .replace("\\", "\\5C")
                .replace("*", "\\2A")
                .replace("(", "\\28")
                .replace(")", "\\29")
                .replace("\0", "\\00");
    }

    protected abstract int getFilterType();

    @Override
    protected Asn1TaggedObject encode() {

        final Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(new Asn1OctetString(attributeDescription));
        seq.add(new Asn1OctetString(assertionValue));
        return new Asn1TaggedObject(seq, getFilterType(), false, true, true);
    }
}
