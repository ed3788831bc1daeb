/*
 * A Netscape renewal URL extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Netscape renewal URL.
 */
public class NetscapeRenewalUrlExtension extends ValueExtension
{
  public NetscapeRenewalUrlExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
