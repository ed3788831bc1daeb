package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A context-specific (or application) tagged value. Built from an object it is IMPLICIT (the
 * object's content under the new tag) or EXPLICIT (the whole object inside a constructed tag).
 * Read by the parser it keeps the raw content, which getObject() reads as the explicit inner
 * object and getObject(n) reads as the implicit content of universal type n.
 */
public class ASN1TaggedObject extends Asn1Object
{
  private final int tagClass;
  private final int tagNo;
  private final boolean implicit;
  /** The object built into the tag; null for parsed or raw content. */
  private final Asn1Object inner;
  private final byte[] content;
  private final boolean constructed;

  /** @param implicit true for IMPLICIT, false for EXPLICIT tagging */
  public ASN1TaggedObject(Asn1Object content, int tagNo, boolean implicit)
  {
    this(Asn1.CONTEXT, content, tagNo, implicit);
  }

  protected ASN1TaggedObject(int tagClass, Asn1Object content, int tagNo, boolean implicit)
  {
    this.tagClass = tagClass;
    this.tagNo = tagNo;
    this.implicit = implicit;
    this.inner = content;
    this.content = null;
    this.constructed = false;
  }

  /** Raw content octets under the given class and tag. */
  protected ASN1TaggedObject(int tagClass, int tagNo, boolean constructed, byte[] content)
  {
    this.tagClass = tagClass;
    this.tagNo = tagNo;
    this.implicit = true;
    this.inner = null;
    this.content = content;
    this.constructed = constructed;
  }

  public int getTag()
  {
    return tagNo;
  }

  public int getTagNo()
  {
    return tagNo;
  }

  public int getTagNumber()
  {
    return tagNo;
  }

  public int getTagClass()
  {
    return tagClass;
  }

  public boolean isConstructed()
  {
    if (inner == null)
      return constructed;
    return !implicit || (inner.getEncoded()[0] & Asn1.CONSTRUCTED) != 0;
  }

  /** The explicitly tagged inner object. */
  public Asn1Object getObject() throws ParseException
  {
    return inner != null ? inner : Asn1Parser.parse(content);
  }

  public Asn1Object getContent() throws ParseException
  {
    return getObject();
  }

  /** The implicitly tagged content read as universal tag n (Asn1 constants). */
  public Asn1Object getObject(int universalTag) throws ParseException
  {
    return Asn1Parser.create(Asn1.UNIVERSAL, universalTag == Asn1.SEQUENCE || universalTag == Asn1.SET || isConstructed(), universalTag, body());
  }

  public Asn1Object getObjectAs(int universalTag) throws ParseException
  {
    return getObject(universalTag);
  }

  public Asn1Object getContentAs(int universalTag) throws ParseException
  {
    return getObject(universalTag);
  }

  @Override
  protected byte[] identifier()
  {
    return Asn1.identifier(tagClass, isConstructed(), tagNo);
  }

  @Override
  protected byte[] body()
  {
    if (inner == null)
      return content;
    return implicit ? inner.body() : inner.getEncoded();
  }

  @Override
  protected String describe(String indent, boolean start) throws ParseException
  {
    String head = (start ? indent : "") + "[" + tagNo + "] ";
    if (inner != null)
      return head + inner.format(indent, false);
    String text = new String(content, StandardCharsets.ISO_8859_1);
    if (!constructed)
      return head + (text.matches("[\\x20-\\x7E]*") ? text : Hex.toHexString(content));
    try {
      return head + Asn1Parser.parse(content).format(indent, false);
    } catch (ParseException e) {
      return head + Hex.toHexString(content);
    }
  }
}
