package welroren.secsignersigg;

import java.math.BigInteger;

/**
 * ENUMERATED: an integer under its own tag.
 */
public class ASN1Enumerated extends AsnInteger
{
  public ASN1Enumerated(BigInteger value)
  {
    super(value);
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.ENUMERATED };
  }
}
