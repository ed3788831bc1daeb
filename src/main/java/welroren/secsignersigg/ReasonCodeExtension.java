/*
 * An extension whose identifier, criticality flag and value all go unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Reason code.
 */
public class ReasonCodeExtension extends ValueExtension
{
  public ReasonCodeExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
