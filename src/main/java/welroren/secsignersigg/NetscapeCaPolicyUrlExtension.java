/*
 * A Netscape CA policy URL extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Netscape CA policy URL.
 */
public class NetscapeCaPolicyUrlExtension extends ValueExtension
{
  public NetscapeCaPolicyUrlExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
