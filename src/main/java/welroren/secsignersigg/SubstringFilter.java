/*
 * Substring LDAP filter holding an attribute type, a wildcard pattern used for display and the
 * ASN.1 sequence used for encoding. The string constructor builds a prefix match: value "abc"
 * yields pattern "abc*" and a sequence of the attribute plus one initial part tagged 0. Parsing
 * keeps the received sequence for encode and rebuilds the pattern from its tagged parts.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

public class SubstringFilter extends Filter {

   private String attributeType;
   private String pattern;

   private Asn1Sequence encodedSubstrings;

   public SubstringFilter(String attributeType, String value) {

      this.attributeType = attributeType;
      this.pattern = value + "*";
      encodedSubstrings = new Asn1Sequence(true);
      encodedSubstrings.add(new Asn1OctetString(attributeType.getBytes(StandardCharsets.UTF_8)));
      Asn1Sequence subStrings = new Asn1Sequence(true);
      subStrings.add(new Asn1TaggedObject(new Asn1OctetString(value.getBytes(StandardCharsets.UTF_8)), 0, true));
      encodedSubstrings.add(subStrings);
   }

   public SubstringFilter(final Asn1TaggedObject p) throws FilterParseException {


      try {
         encodedSubstrings = (Asn1Sequence) p.getObject(Asn1.SEQUENCE);
      } catch (ParseException e) {
         throw new FilterParseException(
                 "The sub filters in an LDAP substring-filter cannot be parsed: "
                         + e.getMessage(),
                 e);
      }

      // Any failure from here on, such as a missing element or a wrong element type, is reported
      // as a single FilterParseException.
      try {
         attributeType = new String(encodedSubstrings.get(0).getContentBytes(),
                 StandardCharsets.UTF_8);

         StringBuilder sb = new StringBuilder();
         Asn1Sequence subStrings = (Asn1Sequence) encodedSubstrings.get(1);
         for (int i = 0; i < subStrings.size(); i++) {
            final Asn1TaggedObject subStringTagged = (Asn1TaggedObject) subStrings.get(i);
            final int tag = subStringTagged.getTag();
            final String val = new String(subStrings.get(i).getContentBytes(),
                    StandardCharsets.UTF_8);
            // Tags 0, 1 and 2 add the initial, any and final parts. For example, "a", "b" and "c"
            // give "a**b**c", because adjacent parts each contribute their own asterisk. Other
            // tags are dropped.
            switch (tag) {
               // initial
               case 0:
                  sb.append(val).append("*");
                  break;
               case 1:
                  sb.append("*").append(val).append("*");
                  break;
               case 2:
                  sb.append("*").append(val);
                  break;
               default:
                  break;
            }
         }
         this.pattern = sb.toString();
      } catch (Exception e) {
         throw new FilterParseException(
                 "Cannot parse tagged object for LDAP substring filter", e);
      }
   }

   @Override
   protected Asn1TaggedObject encode() {

      // The stored sequence is emitted under context tag 4 without re-encoding the pattern.
      return new Asn1TaggedObject(encodedSubstrings, 4, false, true, true);
   }

   @Override
   public String toString() {

      // Asterisks are kept as they are because they are the wildcards of the pattern. The
      // backslash is replaced first so that the escapes added afterwards are not doubled.
      final String escapedPattern = pattern.replace("\\", "\\5C")
              .replace("(", "\\28")
              .replace(")", "\\29")
              .replace("\0", "\\00");
      return new StringBuilder().append("(")
              .append(attributeType)
              .append("=")
              .append(escapedPattern)
              .append(")")
              .toString();
   }
}
