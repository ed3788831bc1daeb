/*
 * Wraps issuer alternative names, handing identifier, critical flag and value straight to
 * ValueExtension unchanged.
 */
package welroren.secsignersigg;

/**
 * Issuer alternative names (RFC 5280 4.2.1.7).
 */
public class IssuerAltNameExtension extends ValueExtension
{
  public IssuerAltNameExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
