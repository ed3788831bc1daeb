/*
 * A Netscape SSL server name extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Netscape SSL server name.
 */
public class NetscapeSslServerNameExtension extends ValueExtension
{
  public NetscapeSslServerNameExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
