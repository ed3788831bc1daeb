/*
 * Holds a security category extension; ValueExtension stores its identifier, critical flag and
 * value.
 */
package welroren.secsignersigg;

/**
 * Security category (X.501 clearance).
 */
public class SecurityCategoryExtension extends ValueExtension
{
  public SecurityCategoryExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
