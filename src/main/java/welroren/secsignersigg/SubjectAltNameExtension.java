package welroren.secsignersigg;

/**
 * Subject alternative names (RFC 5280 4.2.1.6).
 */
public class SubjectAltNameExtension extends ValueExtension
{
  public SubjectAltNameExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
