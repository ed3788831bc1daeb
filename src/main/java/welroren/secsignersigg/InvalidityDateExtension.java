/*
 * Wraps a CRL entry invalidity date, handing identifier, critical flag and value straight to
 * ValueExtension.
 */
package welroren.secsignersigg;

/**
 * CRL entry invalidity date (RFC 5280 5.3.2).
 */
public class InvalidityDateExtension extends ValueExtension
{
  public InvalidityDateExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
