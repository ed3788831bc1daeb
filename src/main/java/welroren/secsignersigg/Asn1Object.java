package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Base of every ASN.1 value. A plain value gives its identifier and content octets and gets its
 * DER encoding from here. An object that writes itself (extensions, names...) overrides
 * getEncoded or encode instead; the other encoding and length methods follow from either.
 */
public abstract class Asn1Object extends ASN1Object
{
  /** Guards the mutual defaults of format and toIndentedString. */
  private transient boolean formatting;

  /** Identifier octets, or null when the object writes itself through getEncoded or encode. */
  protected byte[] identifier()
  {
    return null;
  }

  /** Content octets; by default cut from the full encoding. */
  protected byte[] body()
  {
    return Asn1.content(getEncoded());
  }

  /** The full DER encoding. */
  public byte[] getEncoded()
  {
    byte[] id = identifier();
    if (id != null)
      return Asn1.tlv(id, body());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      encode(out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  public byte[] toBytes()
  {
    return getEncoded();
  }

  public void encode(OutputStream out) throws IOException
  {
    out.write(getEncoded());
  }

  public void writeTo(OutputStream out) throws IOException
  {
    encode(out);
  }

  /** Length of the full encoding. */
  public long getEncodedLength()
  {
    return encodedLength();
  }

  public long encodedLength()
  {
    return getEncoded().length;
  }

  /** Length of the content octets. */
  public long getValueLength()
  {
    return getContentLength();
  }

  public long getContentLength()
  {
    return encodedBodyLength();
  }

  public long encodedBodyLength()
  {
    return getLength();
  }

  public long getLength()
  {
    return body().length;
  }

  /** The content octets of this TLV, whatever its type. */
  public byte[] getOctets() throws IOException
  {
    return body();
  }

  public byte[] getContentBytes() throws IOException
  {
    return body();
  }

  public byte[] getValueBytes() throws IOException
  {
    return body();
  }

  /** True for the character string types. */
  public boolean isString()
  {
    return false;
  }

  /** The bytes by which values are ordered: the DER encoding. */
  public byte[] getComparableValue()
  {
    return getEncoded();
  }

  /**
   * Multi-line text of the value, each line after the first starting with prefix; first says
   * whether the first line gets the prefix too. Same as toIndentedString.
   */
  public String format(String prefix, boolean first) throws ParseException
  {
    if (formatting)
      return describe(prefix, first);
    formatting = true;
    try {
      return toIndentedString(prefix, first);
    } finally {
      formatting = false;
    }
  }

  public String toIndentedString(String indent, boolean start) throws ParseException
  {
    if (formatting)
      return describe(indent, start);
    formatting = true;
    try {
      return format(indent, start);
    } finally {
      formatting = false;
    }
  }

  /** Text used when a class overrides neither format nor toIndentedString. */
  protected String describe(String indent, boolean start) throws ParseException
  {
    return (start ? indent : "") + toString();
  }

  @Override
  public boolean equals(Object that)
  {
    return that instanceof Asn1Object && Arrays.equals(getEncoded(), ((Asn1Object)that).getEncoded());
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(getEncoded());
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " " + Hex.toHexString(getEncoded());
  }
}
