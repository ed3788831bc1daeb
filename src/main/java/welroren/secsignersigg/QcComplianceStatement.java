package welroren.secsignersigg;

/**
 * QC statement: the certificate is qualified (ETSI EN 319 412-5).
 */
public class QcComplianceStatement extends ValueExtension
{
  public QcComplianceStatement(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
