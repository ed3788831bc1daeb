/*
 * A Microsoft certificate policy extension; extId, crit and obj pass unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Microsoft certificate policy.
 */
public class MsCertPolicyExtension extends ValueExtension
{
  public MsCertPolicyExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
