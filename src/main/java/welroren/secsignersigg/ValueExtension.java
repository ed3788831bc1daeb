package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A certificate extension kept as its parsed value and rendered as that value's text. The
 * extensions that need no own parsing extend it with only a constructor.
 */
public class ValueExtension extends CertExtension
{
  public ValueExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    extensionId = extId;
    critical = crit;
    value = obj;
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    return value.format(prefix, first);
  }
}
