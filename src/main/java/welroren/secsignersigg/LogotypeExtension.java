/*
 * Passes an extension's identifier, criticality flag and ASN.1 value unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Logotype (RFC 3709).
 */
public class LogotypeExtension extends ValueExtension
{
  public LogotypeExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
