/*
 * Models the authority information access certificate extension, which pairs access methods with
 * locations. One constructor builds the extension value from OCSP URLs. It emits a sequence of
 * access descriptions, each holding the OCSP method OID and a URI general name. The other
 * constructor walks a parsed sequence and sorts each location into a field by its method OID, with
 * parseLocation turning a URI or directory name into text. toIndentedString then prints whichever
 * fields were set.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class AuthorityInfoAccess extends CertExtension
{
  /**
   * Holds the last OCSP location seen, because both constructors overwrite it for each entry;
   * given two OCSP URLs, only the second remains.
   */
  private String ocspUrl;
  /**
   * Stays null until a CA issuers entry is parsed, so getCaIssuerUrls returns null rather than an
   * empty list when there is none.
   */
  private List<String> caIssuerUrls;
  private String transactionCoordinatorUrl;
  private String timestampServerUrl;
  private String dvcsUrl;
  private String repositoryUrl;

  public AuthorityInfoAccess(final String[] ocspUrls)
  {
    this.extensionId = ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.AUTHORITY_INFO_ACCESS);
    this.critical = false;
    final Asn1Sequence theList = new Asn1Sequence(true);
    this.value = theList;
    // Each URL becomes its own access description, so {a, b} yields two entries in theList, each
    // pairing the OCSP OID with one URI.
    for (String url : ocspUrls)
    {
      ocspUrl = url;
      final Asn1Sequence data = new Asn1Sequence(true);
      theList.add(data);
      data.add(
          ASN1ObjectIdentifier.getInstance(
              ASN1ObjectIdentifier.AD_OCSP));

      GeneralName name;
      try
      {
        // Tag 6 is the uniformResourceIdentifier choice of a GeneralName, the same tag
        // parseLocation reads back as text.
        name = new GeneralName(
            new ASN1TaggedObject(
                new ASN1IA5String(
                    url.getBytes(StandardCharsets.UTF_8),
                    (byte)Asn1.IA5_STRING), 6, true));
      }
      catch (Exception ex)
      {
        // Encoding failures become an unchecked exception because the constructor declares no
        // checked exceptions.
        throw new IllegalStateException(
            "Could not encode the OCSP URI: " + url + ": " + ex.getMessage(), ex);
      }
      data.add(name);
    }
  }

  public AuthorityInfoAccess(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    Asn1Sequence seq = (Asn1Sequence) extensionValue;

    for (int i = 0; i < seq.size(); ++i)
    {
      Asn1Sequence accessDescription = (Asn1Sequence)
          seq.get(i);
      ASN1ObjectIdentifier accessMethod = (ASN1ObjectIdentifier)
          accessDescription.get(0);
      // Element 0 of each access description is the method OID and element 1 the location. Entries
      // are handled in order, so a later OCSP, timestamp, DVCS, repository or coordinator entry
      // replaces an earlier one of the same kind.
      if (accessMethod.matches(ASN1ObjectIdentifier.AD_OCSP))
      {
        ocspUrl = parseLocation(accessDescription);
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AD_CA_ISSUERS))
      {
        if (caIssuerUrls == null)
        {
          caIssuerUrls = new LinkedList<String>();
        }
        caIssuerUrls.add(
            parseLocation(accessDescription));
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AD_TRANSACTION_COORDINATOR))
      {
        transactionCoordinatorUrl =
            parseLocation(accessDescription);
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AD_TIMESTAMPING))
      {
        timestampServerUrl =
            parseLocation(accessDescription);
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AD_DVCS))
      {
        dvcsUrl =
            parseLocation(accessDescription);
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AD_CA_REPOSITORY))
      {
        repositoryUrl =
            parseLocation(accessDescription);
      }
      else if (accessMethod.matches(ASN1ObjectIdentifier.AUTHORITY_INFO_ACCESS))
      {
      }
      else
      {
        // Unrecognised methods are only logged, so parsing continues with the next entry.
        Logger.warn("unknown auth access method: " +
            accessDescription);
      }
    }
  }

  /**
   * Returns text for the location's GeneralName: tag 6 gives the URI string and tag 4 the
   * canonical form of the directory name. Any other tag, for example 1 (an e-mail name), ends
   * parsing with a ParseException.
   */
  private static String parseLocation(Asn1Sequence accessDescription)
      throws ParseException
  {
    ASN1TaggedObject location = (ASN1TaggedObject)
        accessDescription.get(1);
    final int tag = location.getTag();
    switch (tag)
    {
      case 6:
        return ((ASN1IA5String)location.getContentAs(Asn1.IA5_STRING))
            .toString();
      case 4:
        Asn1Sequence name = (Asn1Sequence)location.getContent();
        return (new DistinguishedName(name)).getCanonicalName();
    }

    throw new ParseException("unknown tag " + tag, 0);
  }

  /**
   * @return the ocspUrl
   */
  public String getOcspUrl()
  {
    return ocspUrl;
  }

  /**
   * @return the caIssuerUrls
   */
  public List<String> getCaIssuerUrls()
  {
    return caIssuerUrls;
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
  {
    StringBuilder sb = new StringBuilder();
    final String indentSteps = "    ";
    // Fields are printed one step deeper than the braces; the closing brace uses the caller's
    // indent and no newline follows it.
    String indent2 = indent + indentSteps;

    if (begin)
    {
      sb.append(indent);
    }
    sb.append("{\n");
    if (ocspUrl != null)
    {
      sb.append(indent2);
      sb.append("OCSP URL = ");
      sb.append(ocspUrl);
      sb.append('\n');
    }
    if (caIssuerUrls != null)
    {
      sb.append(indent2);
      sb.append("CA issuer URLs = ");
      sb.append(CollectionUtils.join(caIssuerUrls, ", "));
      sb.append('\n');
    }
    if (transactionCoordinatorUrl != null)
    {
      sb.append(indent2);
      sb.append("Transaction Coordinator URL = ");
      sb.append(transactionCoordinatorUrl);
      sb.append('\n');
    }
    if (timestampServerUrl != null)
    {
      sb.append(indent2);
      sb.append("Timestamp server URL = ");
      sb.append(timestampServerUrl);
      sb.append('\n');
    }
    if (dvcsUrl != null)
    {
      sb.append(indent2);
      sb.append("DVCS URL = ");
      sb.append(dvcsUrl);
      sb.append('\n');
    }
    if (repositoryUrl != null)
    {
      sb.append(indent2);
      sb.append("Repository URL = ");
      sb.append(repositoryUrl);
      sb.append('\n');
    }
    sb.append(indent + '}');
    return sb.toString();
  }
}
