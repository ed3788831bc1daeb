package welroren.secsignersigg;

/**
 * Validity model (chain or shell model).
 */
public class ValidityModelExtension extends ValueExtension
{
  public ValidityModelExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
