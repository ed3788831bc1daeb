/*
 * Turns BER/DER bytes into Asn1Object values. parse reads exactly one TLV from a byte array or
 * stream and leaves any later bytes unread. parseAll reads TLVs back to back until the data ends,
 * which is how Asn1Sequence fills its elements. read decodes the identifier and the definite
 * length and pulls the content; create then picks the class from the tag class and universal tag
 * number. Constructed SEQUENCE and SET recurse through Asn1Sequence. Stream IOExceptions are
 * rewrapped as ParseException.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DER (and definite-length BER) parser: one TLV into the matching Asn1Object. SEQUENCE and SET
 * give Asn1Sequence, application and context tags Asn1TaggedObject (content kept raw), character
 * strings other than UTF8String Asn1Ia5String with their tag.
 */
public final class Asn1Parser
{
  private Asn1Parser() {}

  public static Asn1Object parse(byte[] data) throws ParseException
  {
    return parse(new ByteArrayInputStream(data));
  }

  /** Reads one object from the stream. */
  public static Asn1Object parse(InputStream in) throws ParseException
  {
    try {
      Asn1Object ret = read(in);
      // read returns null only when the stream is already at its end before the first octet.
      if (ret == null)
        throw new ParseException("No ASN.1 object: end of data", 0);
      return ret;
    } catch (IOException e) {
      throw new ParseException("Cannot read ASN.1 object: " + e.getMessage(), 0);
    }
  }

  /** All objects in a row of concatenated encodings (the content of a constructed value). */
  static List<Asn1Object> parseAll(byte[] content) throws ParseException
  {
    List<Asn1Object> ret = new ArrayList<>();
    ByteArrayInputStream in = new ByteArrayInputStream(content);
    try {
      for (Asn1Object o = read(in); o != null; o = read(in))
        ret.add(o);
    } catch (IOException e) {
      // The error offset is the number of content bytes consumed so far.
      throw new ParseException("Cannot read ASN.1 object: " + e.getMessage(), content.length - in.available());
    }
    return ret;
  }

  /** Reads one TLV; null at the end of the stream. */
  private static Asn1Object read(InputStream in) throws IOException, ParseException
  {
    int first = in.read();
    if (first < 0)
      return null;
    int tagNo = first & 0x1F;
    // High-tag-number form: the low five bits are all ones and base-128 octets follow, so 1F 81 00
    // gives tag 128.
    if (tagNo == 0x1F) {
      tagNo = 0;
      int b;
      do {
        b = next(in);
        // Checked before shifting, so adding seven more bits cannot overflow the int.
        if (tagNo > (Integer.MAX_VALUE >> 7))
          throw new ParseException("Tag number too large", 0);
        tagNo = (tagNo << 7) | (b & 0x7F);
      } while ((b & 0x80) != 0);
    }
    int len = next(in);
    // 0x80 marks indefinite length; rejecting it means every content has a known size.
    if (len == 0x80)
      throw new ParseException("Indefinite length is not supported", 0);
    // Long form: the low seven bits count the length octets, so 82 01 00 gives 256; at most four
    // are read.
    if (len > 0x80) {
      int n = len & 0x7F;
      if (n > 4)
        throw new ParseException("Length too large", 0);
      len = 0;
      for (int i = 0; i < n; i++)
        len = (len << 8) | next(in);
      // Four octets with the top bit set, such as 84 80 00 00 00, wrap to a negative int.
      if (len < 0)
        throw new ParseException("Length too large", 0);
    }
    // readNBytes returns fewer bytes at end of stream, which the next check turns into an error.
    byte[] content = in.readNBytes(len);
    if (content.length < len)
      throw new ParseException("Truncated ASN.1 object: " + content.length + " of " + len + " bytes", 0);
    // 0xC0 keeps the two class bits, which line up with the UNIVERSAL, APPLICATION and CONTEXT
    // constants.
    return create(first & 0xC0, (first & Asn1.CONSTRUCTED) != 0, tagNo, content);
  }

  private static int next(InputStream in) throws IOException, ParseException
  {
    int b = in.read();
    if (b < 0)
      throw new ParseException("Truncated ASN.1 object", 0);
    return b;
  }

  /** The object for one identifier and its content octets. */
  static Asn1Object create(int tagClass, boolean constructed, int tagNo, byte[] content) throws ParseException
  {
    // Every non-universal class, including the C0 class, is kept raw in Asn1TaggedObject.
    if (tagClass != Asn1.UNIVERSAL)
      return new Asn1TaggedObject(tagClass, tagNo, constructed, content, true);
    switch (tagNo) {
      case Asn1.BOOLEAN:
        if (content.length != 1)
          throw new ParseException("BOOLEAN of length " + content.length, 0);
        // Any nonzero octet reads as true and maps to the shared TRUE instance.
        return Asn1Boolean.valueOf(content[0] != 0);
      case Asn1.INTEGER:
        return new AsnInteger(number(content));
      case Asn1.BIT_STRING:
        if (content.length == 0)
          throw new ParseException("Empty BIT STRING", 0);
        // The first content octet is the unused-bit count; the rest are the bits.
        return new Asn1BitString(Arrays.copyOfRange(content, 1, content.length), content[0]);
      case Asn1.OCTET_STRING:
        return new Asn1OctetString(content);
      case Asn1.NULL:
        return Asn1Null.NULL;
      case Asn1.OBJECT_IDENTIFIER:
        // An empty content, or a last octet with its continuation bit set, leaves an arc
        // unfinished.
        if (content.length == 0 || (content[content.length - 1] & 0x80) != 0)
          throw new ParseException("Bad OBJECT IDENTIFIER", 0);
        return new ASN1ObjectIdentifier(content, true);
      case Asn1.ENUMERATED:
        return new Asn1Enumerated(number(content));
      case Asn1.UTF_8_STRING:
        return new Asn1Utf8String(new String(content, StandardCharsets.UTF_8));
      case Asn1.SEQUENCE:
      case Asn1.SET:
        return new Asn1Sequence(content, tagNo == Asn1.SEQUENCE);
      case Asn1.UTC_TIME:
      case Asn1.GENERALIZED_TIME:
        return Asn1Time.parse(content, tagNo == Asn1.GENERALIZED_TIME);
      // The other character string tags keep their tag number in Asn1Ia5String. UTF8String (12)
      // and the time types (23, 24) are handled above.
      case 18: case 19: case 20: case 21: case 22: case 25: case 26: case 27: case 28: case 30:
        return new Asn1Ia5String(content, (byte)tagNo);
      default:
        // Other universal types are kept raw under their own tag.
        return new Asn1TaggedObject(Asn1.UNIVERSAL, tagNo, constructed, content, true);
    }
  }

  private static BigInteger number(byte[] content) throws ParseException
  {
    if (content.length == 0)
      throw new ParseException("Empty INTEGER", 0);
    // BigInteger reads big-endian two's complement, so FF gives -1 and 00 FF gives 255. The empty
    // case is rejected first.
    return new BigInteger(content);
  }
}
