package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A certificate extension kept as it came: its parsed value when it could not be decoded as its
 * type, or its raw octets when they are not DER. Exactly one of the two is set.
 */
public class UnparsedCertExtension extends CertExtension
{
  public UnparsedCertExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj, byte[] raw)
  {
    extensionId = extId;
    critical = crit;
    value = obj;
    rawValue = raw;
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    return value != null ? value.format(prefix, first) : (first ? prefix : "") + HexUtil.toHexString(rawValue);
  }
}
