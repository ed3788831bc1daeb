/*
 * Holds an extension whose value is a time and prints it wrapped in braces. The value is cast on
 * construction, so a value of another type fails there.
 */
package welroren.secsignersigg;

public class ObjectDigestInfoExtension extends CertExtension
{
  private Asn1Time timeValue;

  public ObjectDigestInfoExtension(final ASN1ObjectIdentifier id,
      final boolean critical, final Asn1Object extensionValue)
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    this.timeValue = (Asn1Time)extensionValue;
  }

  @Override
  public ASN1ObjectIdentifier getExtensionId()
  {
    return ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.OBJECT_DIGEST_INFO);
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
  {
    String base = indent;
    indent += "    ";
    StringBuilder str = new StringBuilder();
    if (begin)
    {
      str.append(base);
    }
    str.append("{\n");
    // The time is printed one step deeper than the braces, with the closing brace at the caller's
    // indent and no trailing newline.
    str.append(timeValue.toIndentedString(indent, true) + '\n');
    str.append(base + "}");
    return str.toString();
  }
}
