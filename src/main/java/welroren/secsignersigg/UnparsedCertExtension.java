package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A certificate extension kept as it came: its parsed value when it could not be decoded as its
 * type, or its raw octets when they are not DER. Exactly one of the two is set.
 */
public class UnparsedCertExtension extends ValueExtension
{
  public UnparsedCertExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj, byte[] raw)
  {
    super(extId, crit, obj);
    rawValue = raw;
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    return value != null ? super.format(prefix, first) : (first ? prefix : "") + Hex.toHexString(rawValue);
  }
}
