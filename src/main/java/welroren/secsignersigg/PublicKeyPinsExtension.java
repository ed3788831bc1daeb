/*
 * Marks the public key pins extension and hands OID, criticality and value to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Public key pins.
 */
public class PublicKeyPinsExtension extends ValueExtension
{
  public PublicKeyPinsExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
