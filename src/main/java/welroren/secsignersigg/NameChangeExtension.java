package welroren.secsignersigg;

/**
 * Name change flag (Common PKI).
 */
public class NameChangeExtension extends ValueExtension
{
  public NameChangeExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
