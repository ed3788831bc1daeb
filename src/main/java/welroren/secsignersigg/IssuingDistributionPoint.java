/*
 * Parses the issuing distribution point CRL extension, keeping only the indirect CRL flag. Each
 * tagged field is dispatched by tag: the distribution point name is checked, tag 4 sets
 * indirectCrl, and other fields are logged. Printing uses the raw extension value.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class IssuingDistributionPoint extends CertExtension
{
  private boolean indirectCrl;

  public IssuingDistributionPoint(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    final Asn1Sequence seq = (Asn1Sequence)extensionValue;
    for (int i = 0; i < seq.size(); ++i)
    {
      final ASN1TaggedObject tagged =
          (ASN1TaggedObject)seq.get(i);
      final int tag = tagged.getTag();
      switch (tag)
      {
        case 0:   // distributionPoint
          final ASN1TaggedObject dtagged =
              (ASN1TaggedObject)tagged.getContent();
          final int dtag = dtagged.getTag();
          switch (dtag)
          {
            case 0:   // fullName
              final Asn1Sequence fseq = (Asn1Sequence)dtagged.getContentAs(Asn1.SEQUENCE);
              for (int n = 0; n < fseq.size(); ++n)
              {
                // parsed only to check that the name is well-formed
                new GeneralName((ASN1TaggedObject)fseq.get(n));
              }
              break;
            case 1:   // nameRelativeToCrlIssuer
              // A relative name is accepted without inspection.
              break;
            default:
              // Any name choice other than 0 or 1 aborts parsing.
              throw new ParseException(
                  "Invalid tag " + dtag + " found in CRLIssuingDistributionPoint in DistributionPointName", 0);
          }
          break;
        case 4:   // indirectCrl
          // The flag stays false when no tag 4 field is present, and a later tag 4 field
          // overwrites an earlier one.
          this.indirectCrl = ((Asn1Boolean)tagged.getContentAs(Asn1.BOOLEAN)).getValue();
          break;
        default:
          try
          {
            // Any other tag is not evaluated; the whole extension is hex-dumped at debug level
            // instead.
            Logger.debug("CRLIssueDistP: [" + tagged.getTag() + "] " +
                Hex.toHexString(extensionValue.getEncoded()));
          }
          catch (Exception iex)
          {
            // logging only, failures are ignored
          }
      }
    }
  }

  @Override
  public ASN1ObjectIdentifier getExtensionId()
  {
    // Returns the fixed issuing distribution point OID, regardless of the parsed id.
    return ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.ISSUING_DISTRIBUTION_POINT);
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
      throws ParseException
  {
    return value.toIndentedString(indent, begin);
  }
}
