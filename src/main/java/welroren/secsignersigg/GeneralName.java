package welroren.secsignersigg;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

  /** An IPv4 address in dotted form, an IPv6 one in hex groups with its longest run of zero groups as "::". */
  private static String ipAddress(byte[] octets) throws UnknownHostException
  {
    String text = InetAddress.getByAddress(octets).getHostAddress();
    Matcher zeros = Pattern.compile("(^|:)(0(:|$)){2,}").matcher(text);
    int start = 0, end = 0;
    while (zeros.find())
      if (zeros.end() - zeros.start() > end - start) {
        start = zeros.start();
        end = zeros.end();
      }
    return end > start ? text.substring(0, start) + "::" + text.substring(end) : text;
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
        case 7: return "IP = " + ipAddress(name.getObject(Asn1.OCTET_STRING).getOctets());
        case 8: return "OID = " + name.getObject(Asn1.OBJECT_IDENTIFIER);
        default: return "[" + name.getTag() + "] " + Hex.toHexString(name.getContentBytes());
      }
    } catch (Exception e) {
      return "[" + name.getTag() + "] " + Hex.toHexString(name.getEncoded());
    }
  }
}
