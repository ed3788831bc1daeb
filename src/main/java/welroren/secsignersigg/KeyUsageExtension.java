/*
 * Carries key usage bits; the constructor passes everything unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Key usage bits (RFC 5280 4.2.1.3).
 */
public class KeyUsageExtension extends ValueExtension
{
  public KeyUsageExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
