/*
 * Parses the certificate issuer CRL entry extension, which must hold exactly one general name of
 * the directory name kind. The name is kept as a DistinguishedName and printed through it.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class CrlIssuer extends CertExtension
{
  private DistinguishedName issuerName;

  public CrlIssuer(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;

    final Asn1Sequence s = (Asn1Sequence)extensionValue;
    final int nameCount = s.size();
    // Zero names and two names are both rejected, with the count in the message.
    if (1 != nameCount)
    {
      throw new ParseException("CRLCertIssuer names " + nameCount, 0);
    }
    final GeneralName generalName = new GeneralName(
        (ASN1TaggedObject)s.get(0));
    issuerName = generalName.getDirectoryName();
    // A name of another kind, such as a URI, yields null here and is rejected.
    if (null == issuerName)
    {
      throw new ParseException("CRLCertIssuer no name: " + generalName, 0);
    }
  }

  @Override
  public ASN1ObjectIdentifier getExtensionId()
  {
    // Returns the fixed certificate issuer OID, whatever id was passed to the constructor.
    return ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.CRL_CERTIFICATE_ISSUER);
  }

  /**
   * @return the issuerName
   */
  public DistinguishedName getIssuerName()
  {
    return issuerName;
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
      throws ParseException
  {
    return issuerName.toIndentedString(indent, begin);
  }
}
