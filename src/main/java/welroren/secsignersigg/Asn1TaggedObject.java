package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * The tagged value the parser creates (see ASN1TaggedObject), with the application class.
 */
public class Asn1TaggedObject extends ASN1TaggedObject
{
  public Asn1TaggedObject(Asn1Object content, int tagNo, boolean implicit)
  {
    super(content, tagNo, implicit);
  }

  /** An object under an APPLICATION or context-specific tag (universal when neither is set). */
  public Asn1TaggedObject(Asn1Object content, int tagNo, boolean application, boolean contextSpecific, boolean implicit)
  {
    super(application ? Asn1.APPLICATION : contextSpecific ? Asn1.CONTEXT : Asn1.UNIVERSAL, content, tagNo, implicit);
  }

  /** Ready content octets under a tag; constructed unless primitive is set. */
  public Asn1TaggedObject(int tagNo, boolean application, boolean contextSpecific, boolean primitive, byte[] content)
  {
    super(application ? Asn1.APPLICATION : contextSpecific ? Asn1.CONTEXT : Asn1.UNIVERSAL, tagNo, !primitive, content);
  }

  Asn1TaggedObject(int tagClass, int tagNo, boolean constructed, byte[] content, boolean parsed)
  {
    super(tagClass, tagNo, constructed, content);
  }

  public Asn1Object getObjectAt(int universalTag) throws ParseException, IOException
  {
    return getObject(universalTag);
  }
}
