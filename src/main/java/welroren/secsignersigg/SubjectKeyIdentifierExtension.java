/*
 * Keeps the subject key identifier value exactly as ValueExtension stores it, with no parsing.
 */
package welroren.secsignersigg;

/**
 * Subject key identifier (RFC 5280 4.2.1.2).
 */
public class SubjectKeyIdentifierExtension extends ValueExtension
{
  public SubjectKeyIdentifierExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
