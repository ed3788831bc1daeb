package welroren.secsignersigg;

/**
 * BIT STRING: the bytes and the count of unused bits in the last byte. Bit 0 is the most
 * significant bit of the first byte.
 */
public class ASN1BitString extends Asn1Object
{
  private final byte[] bytes;
  private final int unusedBits;

  public ASN1BitString(byte[] bytes, int unusedBits)
  {
    this.bytes = bytes;
    this.unusedBits = unusedBits;
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  public int getUnusedBits()
  {
    return unusedBits;
  }

  public boolean isBitSet(int bit)
  {
    int index = bit / 8;
    return index < bytes.length && (bytes[index] & (0x80 >> (bit % 8))) != 0;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.BIT_STRING };
  }

  @Override
  protected byte[] body()
  {
    byte[] ret = new byte[bytes.length + 1];
    ret[0] = (byte)unusedBits;
    System.arraycopy(bytes, 0, ret, 1, bytes.length);
    return ret;
  }

  @Override
  public String toString()
  {
    return Hex.toHexString(bytes);
  }
}
