/*
 * Marks the proxy certificate information extension and passes OID, criticality and value
 * unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Proxy certificate information (RFC 3820).
 */
public class ProxyCertInfoExtension extends ValueExtension
{
  public ProxyCertInfoExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
