/*
 * Holds an ordered list of child values and writes them as a SEQUENCE (30) or SET (31). The parser
 * fills it from content octets through parseAll, and callers add, insert or replace items.
 * Children are encoded in list order, for a SET as well; no sorting is applied.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE (and SET) of ASN.1 values, kept in the order given.
 */
public class Asn1Sequence extends Asn1Object
{
  private final boolean sequence;
  private final List<Asn1Object> items = new ArrayList<>();

  /** @param isSequence true for a SEQUENCE, false for a SET */
  public Asn1Sequence(boolean isSequence)
  {
    this.sequence = isSequence;
  }

  /** Parses content octets into the elements. */
  public Asn1Sequence(byte[] content, boolean isSequence) throws ParseException
  {
    this(isSequence);
    // Nested constructed children recurse back into this constructor through Asn1Parser.create.
    items.addAll(Asn1Parser.parseAll(content));
  }

  public int size()
  {
    return items.size();
  }

  public Asn1Object get(int index)
  {
    return items.get(index);
  }

  public Asn1Object getObjectAt(int index)
  {
    return items.get(index);
  }

  public void add(Asn1Object item)
  {
    items.add(item);
  }

  public void insert(Asn1Object item, int index)
  {
    items.add(index, item);
  }

  public void set(int index, Asn1Object item)
  {
    items.set(index, item);
  }

  @Override
  protected byte[] identifier()
  {
    // 0x30 is tag 16 and 0x31 is tag 17, each with the constructed bit 0x20.
    return new byte[] { (byte)(sequence ? 0x30 : 0x31) };
  }

  @Override
  protected byte[] body()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Concatenates the child encodings; tlv then adds the tag and the total length.
    for (Asn1Object item : items)
      out.writeBytes(item.getEncoded());
    return out.toByteArray();
  }

  /** The elements' text, separated by commas. */
  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder();
    for (Asn1Object item : items)
      str.append(str.length() > 0 ? ", " : "").append(item);
    return str.toString();
  }

  @Override
  protected String describe(String indent, boolean start) throws ParseException
  {
    // Reached when the format/toIndentedString pair of Asn1Object recurses. Each child is
    // formatted four spaces deeper, and the closing brace sits at the caller's indent.
    StringBuilder str = new StringBuilder(start ? indent : "").append(sequence ? "SEQUENCE {\n" : "SET {\n");
    for (Asn1Object item : items)
      str.append(item.format(indent + "    ", true)).append('\n');
    return str.append(indent).append('}').toString();
  }
}
