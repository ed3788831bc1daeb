/*
 * Models the CRL distribution points extension. The URL constructor builds one distribution point
 * whose full name lists every URL as a URI general name. The parsing constructor hands each tagged
 * field of every distribution point to parseEntry, which appends names to distributionPoints,
 * stores the reason flags and collects CRL issuer names. getUris and toIndentedString then read
 * that shared state. Both constructors fill distributionPoints, so getUris works for built and
 * parsed objects alike.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CrlDistPoints extends CertExtension
{
  /**
   * The reason flags mirror bits 0 to 6 of the reasons bit string. parseEntry assigns all seven at
   * once, so a later reasons field replaces an earlier one.
   */
  private boolean unusedReason;
  private boolean keyCompromise;
  private boolean caCompromise;
  private boolean affiliationChanged;
  private boolean superseded;
  private boolean cessationOfOperation;
  private boolean certificateHold;
  /**
   * Holds GeneralName entries from full names and raw sequences from relative names, in the order
   * met across all distribution points.
   */
  private List<Asn1Object> distributionPoints = new ArrayList<>();
  private List<GeneralName> crlIssuers = new ArrayList<>();

  /**
   * Generates a new CRL DistPoints object with the given URLs.
   * @param crlDistPoints The CRL distribution objects as URLs
   */
  public CrlDistPoints(String[] crlDistPoints)
  {
    this.extensionId = ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.CRL_DISTRIBUTION_POINTS);
    this.critical = false;
    final Asn1Sequence distPoints = new Asn1Sequence(true);
    this.value = distPoints;
    // All URLs share this single distribution point, so three URLs yield one point with three
    // names rather than three points.
    final Asn1Sequence distPoint = new Asn1Sequence(true);
    distPoints.add(distPoint);
    final Asn1Sequence distPointName = new Asn1Sequence(true);
    for (String uri : crlDistPoints)
    {
      final GeneralName name;
      try
      {
        name = new GeneralName(
          new ASN1TaggedObject(
              new ASN1IA5String(
                  uri.getBytes(StandardCharsets.UTF_8),
                  (byte)Asn1.IA5_STRING), 6, true));
      }
      catch (Exception ex)
      {
        throw new IllegalStateException(
            "Could not encode the CRL distribution point URI: " + uri +
            ": " + ex.getMessage(), ex);
      }
      distPointName.add(name);
      distributionPoints.add(name);
    }

    // Wraps the names as the fullName choice [0] inside the distributionPoint field [0] of the
    // point.
    ASN1TaggedObject tagged = new ASN1TaggedObject(
        distPointName,0, true);
    distPoint.add(new ASN1TaggedObject(
        tagged, 0, false));
  }

  /**
   * This constructor parses the CRL distribution points from the {@code extensionValue}.
   * @param id The extension id
   * @param critical The criticality flag
   * @param extensionValue The ASN.1 value of this extension
   * @throws ParseException If parsing fails
   */
  public CrlDistPoints(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    Asn1Sequence seq = (Asn1Sequence)extensionValue;
    // Each distribution point is a sequence of optional tagged fields, dispatched one by one to
    // parseEntry.
    for (int i = 0; i < seq.size(); ++i)
    {
      Asn1Sequence point = (Asn1Sequence)seq.get(i);
      for (int j = 0; j < point.size(); ++j)
      {
        ASN1TaggedObject tagged = (ASN1TaggedObject)point.get(j);
        parseEntry(tagged);
      }
    }
  }

  /**
   * Dispatches on the field tag: 0 is distributionPoint, 1 is reasons and 2 is cRLIssuer. Any
   * other tag, or an unknown name choice inside tag 0, throws a ParseException and stops parsing.
   */
  private final void parseEntry(ASN1TaggedObject tagged) throws ParseException
  {
    final int tag = tagged.getTag();
    switch (tag)
    {
      case 0:   // distributionPoint
        final ASN1TaggedObject dtagged = (ASN1TaggedObject)tagged.getContent();
        final int dtag = dtagged.getTag();
        switch (dtag)
        {
          case 0:   // fullName
            final Asn1Sequence fseq = (Asn1Sequence)
                dtagged.getContentAs(Asn1.SEQUENCE);
            for (int n = 0; n < fseq.size(); ++n)
            {
              final GeneralName name =
                  new GeneralName((ASN1TaggedObject)fseq.get(n));
              distributionPoints.add(name);
            }
            return;
          case 1:   // nameRelativeToCrlIssuer
            final Asn1Sequence nrseq = (Asn1Sequence)
                dtagged.getContentAs(Asn1.SEQUENCE);
            // A relative name is kept as its raw sequence, so getUris skips it.
            distributionPoints.add(nrseq);
            return;
          default:
            throw new ParseException(
                "CRLDistPoints unknown distPoint tag: " + dtag, 0);
        }
      case 1:   // reasons
        final ASN1BitString reasons = (ASN1BitString)
            tagged.getContentAs(Asn1.BIT_STRING);
        // Only bits 0 to 6 are read. With bits 1 and 4 set, keyCompromise and superseded become
        // true and the other five false; higher bits are ignored.
        unusedReason = reasons.isBitSet(0);
        keyCompromise = reasons.isBitSet(1);
        caCompromise = reasons.isBitSet(2);
        affiliationChanged = reasons.isBitSet(3);
        superseded = reasons.isBitSet(4);
        cessationOfOperation = reasons.isBitSet(5);
        certificateHold = reasons.isBitSet(6);
        break;
      case 2:   // cRLIssuer
        final Asn1Sequence cseq = (Asn1Sequence)
            tagged.getContentAs(Asn1.SEQUENCE);
        for (int m = 0; m < cseq.size(); ++m)
        {
          final GeneralName name =
              new GeneralName((ASN1TaggedObject)cseq.get(m));
          // Issuer names from all distribution points accumulate in this one list.
          crlIssuers.add(name);
        }
        break;
      default:
        throw new ParseException("CRLDistPoints unknown tag: " + tag, 0);
    }
  }

  /**
   * Returns the CRL distribution point URIs for this CRL.
   * @return Array of the URIs
   */
  public String[] getUris()
  {
    // Collects the URI of each GeneralName entry, skipping raw relative names and names for which
    // getUri returns null. With no such entries it returns an empty array.
    final List<String> uris = new LinkedList<>();
    for (Object o : distributionPoints)
    {
      if (o instanceof GeneralName)
      {
        final GeneralName name = (GeneralName)o;
        final String s = name.getUri();
        if (null != s)
        {
          uris.add(s);
        }
      }
    }

    return uris.toArray(new String[0]);
  }

  @Override
  public ASN1ObjectIdentifier getExtensionId()
  {
    // Returns the fixed CRL distribution points OID, whatever id the parsing constructor was
    // given.
    return ASN1ObjectIdentifier.getInstance(ASN1ObjectIdentifier.CRL_DISTRIBUTION_POINTS);
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
      throws ParseException
  {
    String base = indent;
    indent += "    ";
    // Entries inside each block are indented two steps below the caller's indent.
    final String subindent = indent + "    ";

    StringBuilder str = new StringBuilder();
    if (begin)
    {
      str.append(base);
    }
    str.append("{\n");
    if (!distributionPoints.isEmpty())
    {
      str.append(
          indent + "distribution points = \n");
      str.append(indent + "{\n");
      for (Asn1Object o : distributionPoints)
      {
        str.append(
            o.toIndentedString(subindent, true) + '\n');
      }
      str.append(indent + "}\n");
    }
    // The reasons block appears only when at least one flag is set; each label is followed by
    // subindent, which positions the next label.
    if (unusedReason || keyCompromise || caCompromise || affiliationChanged || superseded || cessationOfOperation || certificateHold)
    {
      str.append(indent + "reasons = \n");
      str.append(indent + "{\n");
      if (unusedReason)
      {
        str.append(
            "Unused\n");
        str.append(subindent);
      }
      if (keyCompromise)
      {
        str.append(
            "Key compromise\n");
        str.append(subindent);
      }
      if (caCompromise)
      {
        str.append(
            "CA compromise\n");
        str.append(subindent);
      }
      if (affiliationChanged)
      {
        str.append(
            "Affiliation changed\n");
        str.append(subindent);
      }
      if (superseded)
      {
        str.append("Superseded\n");
        str.append(subindent);
      }
      if (cessationOfOperation)
      {
        str.append(
            "Cessation of operation\n");
        str.append(subindent);
      }
      if (certificateHold)
      {
        str.append(
            "Certificate hold\n");
        str.append(subindent);
      }
      str.append(indent + "}\n");
    }
    // The CRL issuers block appears only if a cRLIssuer field was parsed.
    if (!crlIssuers.isEmpty())
    {
      str.append(indent + "CRL issuers = \n");
      str.append(indent + "{\n");
      for (GeneralName name : crlIssuers)
      {
        str.append(
            name.toIndentedString(subindent, true) + '\n');
      }
      str.append(indent + "}\n");
    }
    str.append(base + "}");
    return str.toString();
  }
}
