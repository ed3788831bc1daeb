/*
 * Encodes an attribute for the ASN.1 structure below: its description as UTF-8 octets, followed by
 * an inner collection holding each value as an octet string.
 */
package welroren.secsignersigg;

import java.util.List;

/*
   PartialAttribute ::= SEQUENCE {
        type       AttributeDescription,
        vals       SET OF value AttributeValue }
*/
public class PartialAttribute {
   private final String type;
   private final List<byte[]> values;

   public PartialAttribute(String type, List<byte[]> values) {
      this.type = type;
      this.values = values;
   }

   public Asn1Sequence encode() {
      Asn1Sequence vals = new Asn1Sequence(false);
      // An empty values list gives an empty inner collection.
      for (byte[] value : values)
         vals.add(new Asn1OctetString(value));
      Asn1Sequence attribute = new Asn1Sequence(true);
      attribute.add(new Asn1OctetString(type.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
      attribute.add(vals);
      return attribute;
   }
}
