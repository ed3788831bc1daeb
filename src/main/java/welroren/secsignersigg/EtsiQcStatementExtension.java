/*
 * Passes the extension OID, critical flag and ASN.1 value unchanged to ValueExtension.
 */
package welroren.secsignersigg;

/**
 * ETSI qualified certificate statement.
 */
public class EtsiQcStatementExtension extends ValueExtension
{
  public EtsiQcStatementExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
