/*
 * A Microsoft CA version extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Microsoft CA version.
 */
public class MsCaVersionExtension extends ValueExtension
{
  public MsCaVersionExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
