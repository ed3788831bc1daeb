/*
 * Keeps a naming authority sequence exactly as read. getEncoded returns the sequence's own
 * encoding, and format prints each element on its own indented line under a field name picked from
 * its type.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * NamingAuthority (Common PKI admission): SEQUENCE { id OID OPTIONAL, url IA5String OPTIONAL,
 * text DirectoryString OPTIONAL }, kept as read.
 */
public class NamingAuthority extends Asn1Object
{
  private final Asn1Sequence sequence;

  public NamingAuthority(Asn1Sequence seq)
  {
    sequence = seq;
  }

  @Override
  public byte[] getEncoded()
  {
    return sequence.getEncoded();
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    String indent = prefix + "    ";
    // The opening prefix is written only when the block starts its line.
    StringBuilder buf = new StringBuilder(first ? prefix : "").append("{\n");
    for (int i = 0; i < sequence.size(); i++) {
      Asn1Object o = sequence.get(i);
      // An object identifier prints as id, and an IA5 string whose universal tag is IA5 prints as
      // url. Any other element prints as text.
      String field = o instanceof ASN1ObjectIdentifier ? "id" : o instanceof ASN1IA5String && ((ASN1IA5String)o).getUniversalTag() == Asn1.IA5_STRING ? "url" : "text";
      buf.append(indent).append(field).append(" = ").append(o.format(indent, false)).append('\n');
    }
    return buf.append(prefix).append('}').toString();
  }
}
