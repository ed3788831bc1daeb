package welroren.secsignersigg;

import java.text.ParseException;

/**
 * GeneralName (RFC 5280): one tagged choice, kept as read and encoded as the tagged object.
 * Tags: 1 rfc822Name, 2 dNSName, 4 directoryName (explicit), 6 URI, 7 iPAddress, 8 registeredID.
 */
public class GeneralName extends Asn1Object
{
  private final ASN1TaggedObject name;

  public GeneralName(ASN1TaggedObject name) throws ParseException
  {
    this.name = name;
    if (name.getTag() == 4)
      getDirectoryName();
  }

  /** The URI of tag 6, else null. */
  public String getUri()
  {
    try {
      return name.getTag() == 6 ? name.getObject(Asn1.IA5_STRING).toString() : null;
    } catch (ParseException e) {
      return null;
    }
  }

  /** The directory name of tag 4, else null. */
  public DistinguishedName getDirectoryName() throws ParseException
  {
    return name.getTag() == 4 ? new DistinguishedName((Asn1Sequence)name.getObject()) : null;
  }

  @Override
  public byte[] getEncoded()
  {
    return name.getEncoded();
  }

  @Override
  public String toIndentedString(String indent, boolean start) throws ParseException
  {
    return (start ? indent : "") + toString();
  }

  @Override
  public String toString()
  {
    try {
      switch (name.getTag()) {
        case 1: return "email = " + name.getObject(Asn1.IA5_STRING);
        case 2: return "DNS = " + name.getObject(Asn1.IA5_STRING);
        case 4: return "DN = " + getDirectoryName().getCanonicalName();
        case 6: return "URI = " + getUri();
        case 7: return "IP = " + Hex.toHexString(name.getObject(Asn1.OCTET_STRING).getOctets());
        case 8: return "OID = " + name.getObject(Asn1.OBJECT_IDENTIFIER);
        default: return "[" + name.getTag() + "] " + Hex.toHexString(name.getContentBytes());
      }
    } catch (Exception e) {
      return "[" + name.getTag() + "] " + Hex.toHexString(name.getEncoded());
    }
  }
}
