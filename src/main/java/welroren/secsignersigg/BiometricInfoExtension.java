/*
 * Only passes the identifier, criticality flag and value through to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Biometric information (RFC 3739).
 */
public class BiometricInfoExtension extends ValueExtension
{
  public BiometricInfoExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
