/*
 * Keeps the subject information access value exactly as ValueExtension stores it, with no parsing.
 */
package welroren.secsignersigg;

/**
 * Subject information access (RFC 5280 4.2.2.2).
 */
public class SubjectInfoAccessExtension extends ValueExtension
{
  public SubjectInfoAccessExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
