/*
 * Decodes a vendor version extension whose value is a SEQUENCE of a version element and a BIT
 * STRING of flags, and prints the version plus one line per set flag inside braces.
 */
package welroren.secsignersigg;

public class EntrustVersionExtension extends CertExtension
{
  private String version;
  private boolean keyUpdateAllowed;
  private boolean pkixCertificate;
  private boolean enterpriseCategory;
  private boolean webCategory;
  private boolean setCategory;

  public EntrustVersionExtension(Asn1ObjectIdentifier certExtId, boolean certExtCritical, Asn1Object value)
  {
    this.extensionId = certExtId;
    this.critical = certExtCritical;
    this.value = value;

    // Casts without checks: a value that is not a SEQUENCE with a BIT STRING at index 1 throws
    // ClassCastException, which CertExtension.parse absorbs for non-critical extensions.
    Asn1Sequence asn1ExtObj = (Asn1Sequence)value;
    this.version = asn1ExtObj.getObjectAt(0).toString();

    // Bits 0, 2, 3, 4 and 5 are read; bit 1 and any higher bits are not kept.
    Asn1BitString flags = (Asn1BitString)asn1ExtObj.getObjectAt(1);
    this.keyUpdateAllowed = flags.getBit(0);
    this.pkixCertificate = flags.getBit(2);
    this.enterpriseCategory = flags.getBit(3);
    this.webCategory = flags.getBit(4);
    this.setCategory = flags.getBit(5);
  }

  @Override
  public String format(String indent, boolean doIndent)
  {
    StringBuilder ret = new StringBuilder();
    // Lines inside the braces are indented four spaces deeper than indent, and the closing brace
    // uses indent itself whatever doIndent is.
    String extIndent = indent + "    ";
    if (doIndent)
      ret.append(indent);
    ret.append("{\n");

    ret.append(extIndent);
    ret.append("Entrust version = ");
    ret.append(this.version);
    ret.append('\n');

    if (this.keyUpdateAllowed)
    {
      ret.append(extIndent);
      ret.append("Key update allowed");
      ret.append('\n');
    }

    if (this.pkixCertificate)
    {
      ret.append(extIndent);
      ret.append("PKIX certificate");
      ret.append('\n');
    }

    if (this.enterpriseCategory)
    {
      ret.append(extIndent);
      ret.append("Enterprise category");
      ret.append('\n');
    }

    if (this.webCategory)
    {
      ret.append(extIndent);
      ret.append("Web category");
      ret.append('\n');
    }

    if (this.setCategory)
    {
      ret.append(extIndent);
      ret.append("SET Category");
      ret.append('\n');
    }

    ret.append(indent + "}");

    return ret.toString();
  }
}
