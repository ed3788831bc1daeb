/*
 * Wraps the reason code CRL entry extension, holding its value as an enumerated and exposing it as
 * an int.
 */
package welroren.secsignersigg;

public class CrlReason extends CertExtension
{
  private ASN1Enumerated enumerated;

  public CrlReason(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue)
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    // The cast makes construction fail with a ClassCastException for a value of any other type.
    this.enumerated = (ASN1Enumerated)extensionValue;
  }

  /**
   * Returns the reason value.
   * @return Value of the reason.
   */
  public int getValue()
  {
    return enumerated.getValue().intValue();
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
  {
    return enumerated.toIndentedString(indent, begin);
  }
}
