package welroren.secsignersigg;

/**
 * No revocation information available (RFC 5755).
 */
public class NoRevAvailExtension extends ValueExtension
{
  public NoRevAvailExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
