/*
 * Passes the extension's identifier, criticality flag and value unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Authority attribute identifier (RFC 5755).
 */
public class AuthorityAttributeIdentifierExtension extends ValueExtension
{
  public AuthorityAttributeIdentifierExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
