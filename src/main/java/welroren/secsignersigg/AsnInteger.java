/*
 * Wraps a BigInteger as an ASN.1 INTEGER: one tag byte plus the value's bytes as body; getValue
 * and getBigInteger return the same stored value.
 */
package welroren.secsignersigg;

import java.math.BigInteger;

/**
 * INTEGER.
 */
public class AsnInteger extends Asn1Object
{
  private final BigInteger value;

  public AsnInteger(BigInteger value)
  {
    this.value = value;
  }

  public AsnInteger(long value)
  {
    this(BigInteger.valueOf(value));
  }

  public BigInteger getValue()
  {
    return value;
  }

  public BigInteger getBigInteger()
  {
    return value;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.INTEGER };
  }

  @Override
  protected byte[] body()
  {
    // toByteArray gives the shortest big-endian two's-complement form with a sign bit, e.g. 128
    // becomes 00 80 and -1 becomes FF.
    return value.toByteArray();
  }

  @Override
  public String toIndentedString(String indent, boolean start)
  {
    return (start ? indent : "") + value;
  }

  @Override
  public String toString()
  {
    return value.toString();
  }
}
