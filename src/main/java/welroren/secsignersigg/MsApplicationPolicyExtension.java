/*
 * A Microsoft application policies extension; extId, crit and obj go unchanged to ValueExtension's
 * constructor.
 */
package welroren.secsignersigg;

/**
 * Microsoft application policies.
 */
public class MsApplicationPolicyExtension extends ValueExtension
{
  public MsApplicationPolicyExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
