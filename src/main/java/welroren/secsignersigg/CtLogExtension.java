package welroren.secsignersigg;

/**
 * Certificate transparency signed timestamps (RFC 6962).
 */
public class CtLogExtension extends ValueExtension
{
  public CtLogExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
