/*
 * Encodes a Java string as an ASN.1 UTF8String: one tag byte as identifier and the string's UTF-8
 * bytes as body.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * UTF8String; null is held as the empty string.
 */
public class Asn1Utf8String extends Asn1Object
{
  private final String value;

  public Asn1Utf8String(String value)
  {
    // Storing null as "" means body() yields zero content bytes and toString() an empty string
    // instead of throwing.
    this.value = value == null ? "" : value;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.UTF_8_STRING };
  }

  @Override
  protected byte[] body()
  {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public boolean isString()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return value;
  }
}
