package welroren.secsignersigg;

import java.math.BigInteger;

/**
 * The ENUMERATED the parser creates; see ASN1Enumerated.
 */
public class Asn1Enumerated extends ASN1Enumerated
{
  public Asn1Enumerated(BigInteger value)
  {
    super(value);
  }

  public Asn1Enumerated(int value)
  {
    super(BigInteger.valueOf(value));
  }
}
