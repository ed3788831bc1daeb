/*
 * Marks the policy mappings certificate extension and passes OID, criticality and value on to
 * ValueExtension unchanged.
 */
package welroren.secsignersigg;

/**
 * Policy mappings (RFC 5280 4.2.1.5).
 */
public class PolicyMappingsExtension extends ValueExtension
{
  public PolicyMappingsExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
