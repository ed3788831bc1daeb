/*
 * A Netscape base URL extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Netscape base URL.
 */
public class NetscapeBaseUrlExtension extends ValueExtension
{
  public NetscapeBaseUrlExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
