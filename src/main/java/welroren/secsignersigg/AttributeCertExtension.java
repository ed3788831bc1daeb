package welroren.secsignersigg;

/**
 * Attribute certificate carried in a certificate.
 */
public class AttributeCertExtension extends ValueExtension
{
  public AttributeCertExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
