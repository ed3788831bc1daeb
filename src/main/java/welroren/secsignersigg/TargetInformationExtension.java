package welroren.secsignersigg;

/**
 * Target information of an attribute certificate (RFC 5755).
 */
public class TargetInformationExtension extends ValueExtension
{
  public TargetInformationExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
