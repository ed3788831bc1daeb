/*
 * Wraps an inhibitAnyPolicy extension, handing identifier, critical flag and value straight to
 * ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Inhibit anyPolicy (RFC 5280 4.2.1.14).
 */
public class InhibitAnyPolicyExtension extends ValueExtension
{
  public InhibitAnyPolicyExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
