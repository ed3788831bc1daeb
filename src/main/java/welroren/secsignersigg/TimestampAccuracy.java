/*
 * Reads the accuracy of a time stamp from a sequence of integers: seconds at position 0,
 * microseconds at position 1, and a third value, when present, stored as sign. The encoding and
 * length methods delegate to the original sequence. The bytes written are therefore those parsed,
 * not rebuilt from the fields.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Accuracy of a time stamp.
 */
public class TimestampAccuracy extends Asn1Object implements ASN1Streamable
{
  private Asn1Sequence sequence;
  private BigInteger seconds;
  private BigInteger microseconds;
  private BigInteger sign;

  public TimestampAccuracy(Asn1Sequence sequence)
  {
    this.sequence = sequence;
    // Positions 0 and 1 are read without a size check, so both must be present.
    seconds = ((AsnInteger) sequence
        .get(0)).getValue();
    microseconds = ((AsnInteger) sequence
        .get(1)).getValue();
    if (sequence.size() > 2)
    {
      sign = ((AsnInteger) sequence
          .get(2)).getValue();
    }
  }

  @Override
  public void encode(OutputStream out) throws IOException
  {
    sequence.encode(out);
  }

  @Override
  public long encodedLength()
  {
    return sequence.encodedLength();
  }

  /** Returns the body length.
   * @return The body length
   */
  @Override
  public long encodedBodyLength()
  {
    return sequence.encodedBodyLength();
  }

  @Override
  public String toIndentedString(String indent, boolean start)
  {
    String base = indent;
    indent += "    ";
    StringBuilder str = new StringBuilder();
    if (start)
    {
      str.append(base);
    }
    str.append("{\n");
    str.append(indent + "seconds = " + seconds.toString(10) + '\n');
    str.append(indent + "microseconds = " + microseconds.toString(10) + '\n');
    // sign stays null for a two-element sequence, and then this line is omitted.
    if (null != sign)
    {
      str.append(
          indent + "sign = " + sign.toString(10) + '\n');
    }
    str.append(base + "}");
    return str.toString();
  }
}
