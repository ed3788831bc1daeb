/*
 * Wraps a byte array as an OCTET STRING. The array reference is stored and returned as given, and
 * the DER form is tag 04, the length, then the bytes.
 */
package welroren.secsignersigg;

/**
 * OCTET STRING.
 */
public class Asn1OctetString extends Asn1Object
{
  private final byte[] value;

  public Asn1OctetString(byte[] value)
  {
    this.value = value;
  }

  public byte[] getValue()
  {
    return value;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.OCTET_STRING };
  }

  @Override
  protected byte[] body()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return Hex.toHexString(value);
  }
}
