/*
 * Encodes the ASN.1 BOOLEAN as one content octet, FF for true and 00 for false. The two shared
 * instances are the only values: valueOf and getInstance return them, and the parser reuses them.
 */
package welroren.secsignersigg;

/**
 * BOOLEAN; DER writes TRUE as FF.
 */
public class Asn1Boolean extends Asn1Object
{
  public static final Asn1Boolean TRUE = new Asn1Boolean(true);
  public static final Asn1Boolean FALSE = new Asn1Boolean(false);

  private final boolean value;

  /**
   * Private, so TRUE and FALSE remain the only instances.
   */
  private Asn1Boolean(boolean value)
  {
    this.value = value;
  }

  public static Asn1Boolean valueOf(boolean value)
  {
    return value ? TRUE : FALSE;
  }

  public static Asn1Boolean getInstance(boolean value)
  {
    return valueOf(value);
  }

  public boolean getValue()
  {
    return value;
  }

  public boolean getBoolean()
  {
    return value;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.BOOLEAN };
  }

  @Override
  protected byte[] body()
  {
    return new byte[] { (byte)(value ? 0xFF : 0) };
  }

  @Override
  public String toString()
  {
    return value ? "TRUE" : "FALSE";
  }
}
