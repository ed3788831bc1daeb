/*
 * Parses the subject directory attributes extension into display strings of the form oid = value,
 * one per attribute. toIndentedString prints them one per line inside braces.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;

public class SubjectDirectoryAttributes extends CertExtension
{
  /**
   * Filled only by the constructor; each entry is already formatted text, so the ASN.1 structure
   * of the values is not kept.
   */
  List<String> attributes = new ArrayList<String>();

  public SubjectDirectoryAttributes(final ASN1ObjectIdentifier id,
      final boolean critical, final Asn1Object extensionValue)
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    Asn1Sequence seq = (Asn1Sequence)extensionValue;
    for (int i = 0; i < seq.size(); ++i)
    {
      Asn1Sequence attrsequence =
          (Asn1Sequence)seq.get(i);
      final ASN1ObjectIdentifier oid =
          (ASN1ObjectIdentifier)attrsequence.get(0);
      // Only element 1 of each attribute sequence is used; any further elements are ignored.
      final Asn1Object attributeValue =
          attrsequence.get(1);
      attributes.add(oid.toString() + " = " + attributeValue.toString());
    }
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
  {
    final String base = indent;
    indent += "    ";
    final StringBuilder str = new StringBuilder();
    if (begin)
    {
      str.append(base);
    }
    str.append("{\n");
    for (String atr : attributes)
    {
      str.append(indent);
      str.append(atr + '\n');
    }
    str.append(base + "}");
    return str.toString();
  }

}
