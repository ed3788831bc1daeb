package welroren.secsignersigg;

/**
 * The BIT STRING the parser creates; see ASN1BitString.
 */
public class Asn1BitString extends ASN1BitString
{
  public Asn1BitString(byte[] bytes, int unusedBits)
  {
    super(bytes, unusedBits);
  }

  public boolean getBit(int bit)
  {
    return isBitSet(bit);
  }
}
