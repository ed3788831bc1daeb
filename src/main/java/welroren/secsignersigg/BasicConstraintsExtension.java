/*
 * Wraps a certificate extension whose decoded value is a single ASN.1 BOOLEAN, keeping that
 * boolean and printing it as true or false.
 */
package welroren.secsignersigg;

public class BasicConstraintsExtension extends CertExtension
{
  private boolean booleanValue;

  public BasicConstraintsExtension(Asn1ObjectIdentifier certExtId, boolean certExtCritical, Asn1Object value)
  {
    this.extensionId = certExtId;
    this.critical = certExtCritical;
    this.value = value;
    // A value that is not an Asn1Boolean throws ClassCastException here, which CertExtension.parse
    // turns into an unparsed extension when the extension is not critical.
    this.booleanValue = ((Asn1Boolean)value).getValue();
  }

  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    // Returns the main OID even when the object was built from the alternate one, while encoding
    // uses the stored extensionId field.
    return Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_BASIC_CONSTRAINTS);
  }

  public boolean getBooleanValue() {
    return this.booleanValue;
  }

  @Override
  public String format(String indent, boolean doIndent)
  {
    StringBuilder ret = new StringBuilder();

    if (doIndent)
      ret.append(indent);
    ret.append(this.booleanValue);

    return ret.toString();
  }
}
