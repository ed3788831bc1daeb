/*
 * Presence filter, which matches entries that have a given attribute. The attribute description is
 * kept as a String: it is read from a tagged octet string when parsed and encoded back as UTF-8
 * octets under context tag 7. toString prints it as (attr=*).
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

public class PresentFilter extends Filter {

   private String attributeDescription;

   public PresentFilter(String attributeDescription) {

      this.attributeDescription = attributeDescription;
   }

   public PresentFilter(final Asn1TaggedObject p) throws FilterParseException {


      try {
         final Asn1OctetString octetString = (Asn1OctetString) p.getObject(Asn1.OCTET_STRING);
         attributeDescription = new String(octetString.getOctets(), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Every failure, including a wrong cast of the inner object, is reported as one
         // FilterParseException.
         throw new FilterParseException(
                 "The attribute description in an LDAP present-filter cannot be parsed: "
                         + e.getMessage(),
                 e);
      }
   }

   public String getAttributeDescription() {

      return attributeDescription;
   }

   @Override
   protected Asn1TaggedObject encode() {

      final Asn1OctetString octetString = new Asn1OctetString(attributeDescription.getBytes(StandardCharsets.UTF_8));
      return new Asn1TaggedObject(octetString, 7, false, true, true);
   }

   @Override
   public String toString() {

      return new StringBuilder().append("(").append(getAttributeDescription()).append("=*)")
              .toString();
   }
}
