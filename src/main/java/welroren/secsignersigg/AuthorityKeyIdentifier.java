package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Authority key identifier certificate extension.
 */
public class AuthorityKeyIdentifier extends CertExtension
{
  private byte[] keyIdentifier;
  private DistinguishedName authorityCertIssuer;
  private BigInteger authorityCertSerialNumber;

  private Asn1Sequence sequence;

  /**
   * This constructor creates a new authority key identifier.
   * @param keyIdentifier The key identifier
   * @param issuer The issuer distinguished name
   * @param serialNumber The certificate serial number
   * @throws ParseException If inconsistent data is passed (either both of
   *                        {@code issuer} and {@code serialNumber} must be
   *                        {@code null} or none of them)
   */
  public AuthorityKeyIdentifier(byte[] keyIdentifier, DistinguishedName issuer,
      BigInteger serialNumber) throws ParseException
  {
    // Issuer and serial number identify the authority certificate only as a pair, so a call with
    // just one of them set is rejected before any field is assigned. The key identifier may be
    // null on its own.
    if ((null == issuer) != (null == serialNumber))
    {
      throw new ParseException("AuthorityKeyIdentifier must contain either " +
          "both of authorityCertIssuer and authorityCertSerialNumber " +
          "or none of them.", 0);
    }
    this.keyIdentifier = keyIdentifier;
    this.authorityCertIssuer = issuer;
    this.authorityCertSerialNumber = serialNumber;

    // Elements are added in tag order 0, 1, 2, and absent ones are skipped. With all three
    // arguments null the result is an empty sequence.
    sequence = new Asn1Sequence(true);
    if (null != keyIdentifier)
    {
      sequence.add(new ASN1TaggedObject(
          new Asn1OctetString(keyIdentifier), 0, true));
    }
    if (null != issuer)
    {
      Asn1Sequence names = new Asn1Sequence(true);
      names.add(new ASN1TaggedObject(issuer, 4, false));
      sequence.add(new ASN1TaggedObject(names, 1, true));
    }
    if (null != serialNumber)
    {
      sequence.add(new ASN1TaggedObject(
          new AsnInteger(serialNumber), 2, true));
    }

    extensionId = ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.AUTHORITY_KEY_IDENTIFIER);
    // Always non-critical when built here. The parsing constructor keeps whatever flag the
    // encoding carries.
    critical = false;
    value = sequence;
  }

  /**
   * This constructor parses an authority key identifier from an ASN.1 object.
   * @param id The object identifier describing this extension
   * @param critical The criticality flag
   * @param extensionValue The ASN.1 value of this extension
   * @throws ParseException if parsing the data failed
   */
  public AuthorityKeyIdentifier(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    // The value must be a sequence of tagged elements. Any other shape fails with
    // ClassCastException, not ParseException.
    this.sequence = (Asn1Sequence) extensionValue;

    int count = sequence.size();
    for (int i = 0; i < count; ++i)
    {
      ASN1TaggedObject o = (ASN1TaggedObject)
          sequence.get(i);
      int tag = o.getTag();
      // Elements are accepted in any order. A repeated tag overwrites the earlier value, and
      // unknown tags are logged and skipped.
      switch (tag)
      {
        case 0:
          try
          {
            // Tag 0 content is read as an OCTET STRING (universal tag 4).
            keyIdentifier = o.getContentAs(Asn1.OCTET_STRING).getValueBytes();
          }
          catch (IOException ex)
          {
            Logger.logException(ex);
            throw new ParseException("Could not parse the keyIdentifier " +
                "in AuthorityKeyIdentifier: " + ex.getMessage(), 0);
          }
          break;
        case 1:
          // Tag 1 holds a sequence of general names. If that sequence is missing or empty, the
          // issuer stays null and parsing continues.
          Asn1Sequence seq = (Asn1Sequence)
              o.getContentAs(Asn1.SEQUENCE);
          if (null == seq || seq.size() <= 0)
          {
            Logger.warn(
                "AuthorityCertIssuer has no components");
            break;
          }

          // Only the directoryName option (tag 4) is supported.
          ASN1TaggedObject taggedName = (ASN1TaggedObject)seq.get(0);
          // Only the first general name is read. Further names are ignored, and any other name
          // type leaves the issuer null.
          if (taggedName.getTag() == 4)
          {
            try
            {
              authorityCertIssuer = new DistinguishedName(
                  (Asn1Sequence) taggedName.getContentAs(Asn1.SEQUENCE));
            }
            catch (ClassCastException ex)
            {
              // Used when the typed content is not a sequence. The raw content is cast instead,
              // which throws again if that is not a sequence either.
              authorityCertIssuer = new DistinguishedName(
                  (Asn1Sequence) taggedName.getContent());
            }
          }
          break;
        case 2:
          // The serial number is read as an INTEGER (universal tag 2).
          authorityCertSerialNumber = ((AsnInteger)o.getContentAs(
              Asn1.INTEGER)).getValue();
          break;
        default:
          Logger.error("auth key ID tag " + tag +
              " not known");
      }
    }
  }

  /**
   * @return the keyIdentifier
   */
  public byte[] getKeyIdentifier()
  {
    return keyIdentifier;
  }

  /**
   * @return the authorityCertIssuer
   */
  public DistinguishedName getAuthorityCertIssuer()
  {
    return authorityCertIssuer;
  }

  /**
   * @return the authorityCertSerialNumber
   */
  public BigInteger getAuthorityCertSerialNumber()
  {
    return authorityCertSerialNumber;
  }

  /**
   * Returns the ASN.1 structure of this object as indented text. No new line
   * is appended at the end.
   *
   * @param indent
   *          The indentation that is placed in front of the lines
   * @param start
   *          whether the first line is indented as well
   * @return the ASN.1 structure indented properly.
   * @throws ParseException
   *           If the contents cannot be formatted.
   */
  @Override
  public String toIndentedString(String indent, boolean start)
      throws ParseException
  {
    // Nested lines sit four spaces deeper than the braces. The closing brace uses the base indent
    // and is not followed by a newline.
    String indentStep = "    ";
    String base = indent;
    indent += indentStep;
    StringBuilder str = new StringBuilder();
    if (start)
    {
      str.append(base);
    }
    str.append("{\n");
    if (keyIdentifier != null)
    {
      str.append(indent + "keyIdentifier = " +
          Hex.toHexString(keyIdentifier) + '\n');
    }
    if (authorityCertIssuer != null)
    {
      str.append(indent + "authorityCertIssuer =\n");
      str.append(authorityCertIssuer.toIndentedString(indent, true) + '\n');
    }
    if (authorityCertSerialNumber != null)
    {
      str.append(
          indent + "authorityCertSerialNumber = " + authorityCertSerialNumber +
          '\n');
    }
    str.append(base + "}");
    return str.toString();
  }
}
