package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 universal tag numbers and the DER identifier and length rules shared by the writer
 * (Asn1Object.getEncoded) and the parser (Asn1Parser).
 */
public final class Asn1
{
  public static final int BOOLEAN = 1;
  public static final int INTEGER = 2;
  public static final int BIT_STRING = 3;
  public static final int OCTET_STRING = 4;
  public static final int NULL = 5;
  public static final int OBJECT_IDENTIFIER = 6;
  public static final int ENUMERATED = 10;
  public static final int UTF_8_STRING = 12;
  public static final int SEQUENCE = 16;
  public static final int SET = 17;
  public static final int IA5_STRING = 22;
  public static final int UTC_TIME = 23;
  public static final int GENERALIZED_TIME = 24;
  public static final int BMP_STRING = 30;

  /** Tag classes and the constructed bit of the first identifier octet. */
  public static final int UNIVERSAL = 0x00;
  public static final int APPLICATION = 0x40;
  public static final int CONTEXT = 0x80;
  public static final int CONSTRUCTED = 0x20;

  private Asn1() {}

  /** Identifier octets; tag numbers from 31 up take the multi-byte form. */
  static byte[] identifier(int tagClass, boolean constructed, int tagNo)
  {
    int first = tagClass | (constructed ? CONSTRUCTED : 0);
    if (tagNo < 31)
      return new byte[] { (byte)(first | tagNo) };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(first | 0x1F);
    base128(out, tagNo);
    return out.toByteArray();
  }

  /** Writes a value in base 128, high bit set on all but the last octet. */
  static void base128(ByteArrayOutputStream out, long value)
  {
    int shift = 0;
    while ((value >>> (shift + 7)) != 0)
      shift += 7;
    for (; shift > 0; shift -= 7)
      out.write((int)(0x80 | ((value >>> shift) & 0x7F)));
    out.write((int)(value & 0x7F));
  }

  /** Identifier, definite length and body as one DER TLV. */
  static byte[] tlv(byte[] identifier, byte[] body)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + identifier.length + 5);
    out.write(identifier, 0, identifier.length);
    int len = body.length;
    if (len < 0x80)
      out.write(len);
    else {
      int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        out.write(len >>> (8 * i));
    }
    out.write(body, 0, body.length);
    return out.toByteArray();
  }

  /** The content octets of one DER TLV. */
  static byte[] content(byte[] tlv)
  {
    int pos = 1;
    if ((tlv[0] & 0x1F) == 0x1F)
      while ((tlv[pos++] & 0x80) != 0);
    int len = tlv[pos++] & 0xFF;
    if (len >= 0x80)
      pos += len & 0x7F;
    byte[] ret = new byte[tlv.length - pos];
    System.arraycopy(tlv, pos, ret, 0, ret.length);
    return ret;
  }
}
