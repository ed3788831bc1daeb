package welroren.secsignersigg;

/**
 * QC statement: retention period of registration data (ETSI EN 319 412-5).
 */
public class QcRetentionPeriodStatement extends ValueExtension
{
  public QcRetentionPeriodStatement(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
