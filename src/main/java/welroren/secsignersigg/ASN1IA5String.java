package welroren.secsignersigg;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An 8-bit character string (IA5String, PrintableString, T61String, VisibleString...) or a wide
 * one (BMPString, UniversalString), kept with its own universal tag so that it re-encodes as read.
 */
public class ASN1IA5String extends Asn1Object
{
  private final byte[] value;
  private final byte universalTag;

  public ASN1IA5String(byte[] value, byte universalTag)
  {
    this.value = value;
    this.universalTag = universalTag;
  }

  public ASN1IA5String(String value)
  {
    this(value.getBytes(StandardCharsets.ISO_8859_1), (byte)Asn1.IA5_STRING);
  }

  public int getUniversalTag()
  {
    return universalTag;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { universalTag };
  }

  @Override
  protected byte[] body()
  {
    return value;
  }

  @Override
  public boolean isString()
  {
    return true;
  }

  @Override
  public String toString()
  {
    Charset cs = universalTag == Asn1.BMP_STRING ? StandardCharsets.UTF_16BE
      : universalTag == 28 ? Charset.forName("UTF-32BE") : StandardCharsets.ISO_8859_1;
    return new String(value, cs);
  }
}
