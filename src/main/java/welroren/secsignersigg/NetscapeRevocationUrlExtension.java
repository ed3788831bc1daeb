/*
 * A Netscape revocation URL extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Netscape revocation URL.
 */
public class NetscapeRevocationUrlExtension extends ValueExtension
{
  public NetscapeRevocationUrlExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
