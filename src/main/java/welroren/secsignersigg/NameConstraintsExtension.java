/*
 * A name constraints extension; extId, crit and obj go unchanged to ValueExtension's constructor.
 */
package welroren.secsignersigg;

/**
 * Name constraints (RFC 5280 4.2.1.10).
 */
public class NameConstraintsExtension extends ValueExtension
{
  public NameConstraintsExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
