package welroren.secsignersigg;

import java.math.BigInteger;

public class CrlNumber extends CertExtension
{
  private AsnInteger number;

  /**
   * Creates a new CRL number extension with the given number.
   * @param number CRL number.
   */
  public CrlNumber(BigInteger number)
  {
    this.extensionId = ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.CRL_NUMBER);
    // Always non-critical when built here.
    this.critical = false;
    this.number = new AsnInteger(number);
    this.value = this.number;
  }

  public CrlNumber(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue)
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    // The value must be an AsnInteger. number and value refer to the same object.
    this.number = (AsnInteger)extensionValue;
  }

  /**
   * Returns the CRL number as a string.
   * @return String representation of the number.
   */
  public String getNumberString()
  {
    // Decimal text of the full value, with no size limit.
    return number.getValue().toString();
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
  {
    return number.toIndentedString(indent, begin);
  }
}
