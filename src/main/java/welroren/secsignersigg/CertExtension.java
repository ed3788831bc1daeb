/*
 * Decodes one certificate extension from its ASN.1 SEQUENCE of OID, optional critical BOOLEAN and
 * OCTET STRING, and re-encodes it to the same shape. parse unwraps the octet string, parses its
 * contents as ASN.1 and hands the result to create, which picks a subclass by OID and records
 * whether an explicit FALSE flag was seen. Decoding failures of non-critical extensions fall back
 * to UnparsedCertExtension with a warning, while critical ones raise ParseException. Encoding and
 * the length queries rebuild the sequence from extensionId, critical, criticalOverride and value
 * or rawValue on each call, so subclasses only fill those protected fields.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public abstract class CertExtension
  extends Asn1Object
  implements ASN1Streamable
{
  /**
   * OID written first in the encoded sequence; subclasses set it in their constructors.
   */
  protected Asn1ObjectIdentifier extensionId;
  /**
   * Decides whether decode failures are fatal in parse, and when true the BOOLEAN is always
   * written by toSequence.
   */
  protected boolean critical;
  /**
   * Set only by create, from the parse-time flag that marks an explicit FALSE; it makes toSequence
   * write the BOOLEAN even though critical is false. Objects built without create keep it false.
   */
  private boolean criticalOverride;
  /**
   * Decoded ASN.1 value; when present it is re-encoded into the OCTET STRING and takes precedence
   * over rawValue.
   */
  protected Asn1Object value;
  /**
   * Undecoded extension bytes, used when value is null, as for extensions whose contents did not
   * parse as ASN.1.
   */
  protected byte[] rawValue;

  protected CertExtension() {}

  /**
   * Expects the OID at index 0 and the OCTET STRING at index 1 or 2; other types there throw
   * ClassCastException, which this method does not catch.
   */
  public static CertExtension parse(Asn1Sequence extension)
    throws IOException, ParseException
  {
    ASN1ObjectIdentifier certExtId = (ASN1ObjectIdentifier)extension
      .getObjectAt(0);

    Asn1OctetString extnValue = null;

    Asn1Object ex = extension.getObjectAt(1);
    // Worked cases: [OID, TRUE, OCTETS] gives critical true and defined false; [OID, FALSE,
    // OCTETS] gives critical false and defined true; [OID, OCTETS] gives both false. Only an
    // explicit FALSE needs remembering, because a TRUE flag is re-emitted from critical alone.
    boolean certExtCritical = false;
    boolean certExtCriticalDefined = false;
    if ((ex instanceof Asn1Boolean)) {
      certExtCritical = ((Asn1Boolean)ex).getValue();
      extnValue = (Asn1OctetString)extension.getObjectAt(2);
      if (!certExtCritical)
        certExtCriticalDefined = true;
    }
    else {
      extnValue = (Asn1OctetString)ex;
    }
    byte[] extnBytes = extnValue.getOctets();

    ByteArrayInputStream bais = new ByteArrayInputStream(extnBytes);
    Asn1Object value;
    try
    {
      // Parses the inner bytes as one ASN.1 object; only ParseException is caught below, so an
      // IOException from the parser goes to the caller.
      value = Asn1Parser.parse(bais);
    }
    catch (ParseException pex)
    {
      // A non-critical extension whose bytes do not parse is kept as raw bytes so it can still be
      // re-encoded unchanged; this path skips create, so criticalOverride stays false on it.
      if (!certExtCritical)
      {
        Logger.warn("Unhandled uncritical certificate extension with non-DER value: " + certExtId
          .getId() + " value= " + 
          HexUtil.toHexString(extnBytes));
        return new UnparsedCertExtension(certExtId, certExtCritical, null, extnBytes);
      }

      // A critical extension must be understood, so an undecodable value aborts the whole parse;
      // the error offset is always 0.
      throw new ParseException("Could not decode the value " + 
        HexUtil.toHexString(extnBytes) + " of the cert extension " + certExtId
        .getId() + ": " + pex.getMessage(), 0);
    }

    // Catches any exception, including ClassCastException from a subclass constructor meeting an
    // unexpected value shape and ParseException thrown by create itself for the service locator or
    // an unknown critical OID.
    try {
      return create(value, certExtId, certExtCritical, certExtCriticalDefined);
    } catch (Exception e) {
      // Non-critical failures keep the already parsed ASN.1 value with rawValue null, so
      // toSequence re-encodes it from value.
      if (!certExtCritical) {
        Logger.warn("Could not decode the value " + HexUtil.toHexString(extnBytes) + " of the uncritical certificate extension " + certExtId
          .getId() + ": " + e.getMessage());

        return new UnparsedCertExtension(certExtId, certExtCritical, value, null);
      }

      // Only the cause's message is folded into the new ParseException; the original exception is
      // not attached as its cause.
      throw new ParseException("Could not decode the value " + 
        HexUtil.toHexString(extnBytes) + " of the critical certificate extension " + certExtId
        .getId() + ": " + e.getMessage(), 0);
    }
  }

  /**
   * Maps the OID to a subclass through a chain of matches tested in order, so the first matching
   * branch wins, and several alternate OIDs share one subclass. Subclass constructors receive the
   * parsed value and may throw if its shape differs from what they cast to; when called from
   * parse, such exceptions go to its non-critical fallback.
   */
  public static CertExtension create(Asn1Object value, ASN1ObjectIdentifier certExtId, boolean certExtCritical, boolean certExtCriticalDefined) throws IOException, ParseException
  {
    CertExtension ret = null;

    if ((certExtId.matches(Asn1ObjectIdentifier.OID_BASIC_CONSTRAINTS)) || (certExtId.matches(Asn1ObjectIdentifier.OID_BASIC_CONSTRAINTS_ALT)))
    {
      ret = new BasicConstraintsExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SUBJECT_KEY_IDENTIFIER)) {
      ret = new SubjectKeyIdentifierExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_KEY_USAGE)) {
      ret = new KeyUsageExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SUBJECT_ALT_NAME)) {
      ret = new SubjectAltNameExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_EXTENDED_KEY_USAGE)) {
      ret = new ExtendedKeyUsageExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_PRIVATE_KEY_USAGE_PERIOD)) {
      ret = new PrivateKeyUsagePeriod(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NAME_CONSTRAINTS)) {
      ret = new NameConstraintsExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ISSUER_ALT_NAME)) {
      ret = new IssuerAltNameExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_INHIBIT_ANY_POLICY)) {
      ret = new InhibitAnyPolicyExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SUBJECT_INFO_ACCESS)) {
      ret = new SubjectInfoAccessExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ATTRIBUTE_CERT)) {
      ret = new AttributeCertExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_COMPLIANCE)) {
      ret = new QcComplianceStatement(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_RETENTION)) {
      ret = new QcRetentionPeriodStatement(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NAME_CHANGE)) {
      ret = new NameChangeExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_STRING_VALUE)) {
      ret = new StringValueExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SECURITY_CATEGORY)) {
      ret = new SecurityCategoryExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ISIS_REQ_CERTIFICATE)) {
      ret = new IsisReqCertificate(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_TIME_VALUE)) {
      ret = new TimeValueExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_BIOMETRIC_INFO)) {
      ret = new BiometricInfoExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_STRING_VALUE_ALT)) {
      ret = new StringValueExtension(certExtId, certExtCritical, value);
    }
    else if ((certExtId.matches(Asn1ObjectIdentifier.OID_VALIDITY_MODEL)) || (certExtId.matches(Asn1ObjectIdentifier.OID_VALIDITY_MODEL_ALT)))
    {
      ret = new ValidityModelExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_BASIC_CONSTRAINTS_FULL)) {
      ret = new BasicConstraints(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NO_REV_AVAIL)) {
      ret = new NoRevAvailExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CERTIFICATE_POLICIES)) {
      ret = new CertificatePolicies(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SUBJECT_DIRECTORY_ATTRIBUTES)) {
      ret = new SubjectDirectoryAttributes(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_AUTHORITY_KEY_IDENTIFIER)) {
      ret = new AuthorityKeyIdentifier(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_PROXY_CERT_INFO)) {
      ret = new ProxyCertInfoExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_AUTHORITY_INFO_ACCESS)) {
      ret = new AuthorityInfoAccess(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_AUTHORITY_INFO_ACCESS_ALT)) {
      ret = new AuthorityInfoAccess(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_POLICY_CONSTRAINTS)) {
      ret = new PolicyConstraints(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_POLICY_MAPPINGS)) {
      ret = new PolicyMappingsExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SSL_CERT_TYPE)) {
      ret = new SslCertType(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_COMMENT)) {
      ret = new NetscapeCommentExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_BASE_URL)) {
      ret = new NetscapeBaseUrlExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_REVOCATION_URL)) {
      ret = new NetscapeRevocationUrlExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_IDENTIFIER_STRING)) {
      ret = new IdentifierStringExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_RENEWAL_URL)) {
      ret = new NetscapeRenewalUrlExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_STRING_IDENTIFIER)) {
      ret = new StringIdentifierExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_TEXT_VALUE)) {
      ret = new TextValueExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_CA_POLICY_URL)) {
      ret = new NetscapeCaPolicyUrlExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_STATEMENTS)) {
      ret = new QcStatements(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CRL_DIST_POINTS)) {
      ret = new CrlDistPoints(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_EMPTY_QC_STATEMENT)) {
      ret = new EmptyQcStatement(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_TYPE)) {
      ret = new QcTypeStatement(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_LEGISLATION)) {
      ret = new QcLegislation(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_QC_COMPLIANCE_ALT)) {
      ret = new QcComplianceStatement(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ETSI_QC_STATEMENT)) {
      ret = new EtsiQcStatementExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CRL_NUMBER)) {
      ret = new CrlNumber(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ISSUING_DISTRIBUTION_POINT)) {
      ret = new IssuingDistributionPoint(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CRL_ISSUER)) {
      ret = new CrlIssuer(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_OBJECT_DIGEST_INFO)) {
      ret = new ObjectDigestInfoExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CRL_REASON)) {
      ret = new CrlReason(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_REASON_CODE)) {
      ret = new ReasonCodeExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_INVALIDITY_DATE)) {
      ret = new InvalidityDateExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_UNPARSED_1)) {
      // These three OIDs are accepted as unparsed even when critical, so unlike unknown OIDs they
      // never cause a critical-extension error.
      ret = new UnparsedCertExtension(certExtId, certExtCritical, value, null);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_UNPARSED_2)) {
      ret = new UnparsedCertExtension(certExtId, certExtCritical, value, null);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_UNPARSED_3)) {
      ret = new UnparsedCertExtension(certExtId, certExtCritical, value, null);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_TARGET_INFORMATION)) {
      ret = new TargetInformationExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_AUTHORITY_ATTRIBUTE_ID)) {
      ret = new AuthorityAttributeIdentifierExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_MS_CERT_TEMPLATE)) {
      ret = new MsCertTemplateExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_MS_APPLICATION_POLICY)) {
      ret = new MsApplicationPolicyExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_MS_CERT_POLICY)) {
      ret = new MsCertPolicyExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_MS_CERT_TEMPLATE_NAME)) {
      ret = new MsCertTemplateNameExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_MS_CA_VERSION)) {
      ret = new MsCaVersionExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_SERVICE_LOCATOR))
      throw new ParseException("Will not obey service locator OCSP request extension " + value, 0);
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ENTRUST_VERSION)) {
      ret = new EntrustVersionExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_NETSCAPE_SSL_SERVER_NAME)) {
      ret = new NetscapeSslServerNameExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_ROLE_SYNTAX)) {
      ret = new RoleSyntax(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_LOGOTYPE)) {
      ret = new LogotypeExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_PUBLIC_KEY_PINS)) {
      ret = new PublicKeyPinsExtension(certExtId, certExtCritical, value);
    }
    else if (certExtId.matches(Asn1ObjectIdentifier.OID_CT_LOG)) {
      ret = new CtLogExtension(certExtId, certExtCritical, value);
    }
    else if (certExtCritical) {
      throw new ParseException("Found unknown critical extension, OID=" + certExtId
        .getId() + ", DER coded value=" + 
        HexUtil.toHexString(value.getEncoded()), 0);
    }
    else {
      Logger.debug("Unhandled uncritical certificate extension: " + certExtId.getId() + " value= " + 
        HexUtil.toHexString(value.getEncoded()));

      ret = new UnparsedCertExtension(certExtId, certExtCritical, value, null);
    }

    // Set after the branch so it applies to every subclass; the field is private, so this is the
    // only place it is taken from parsed input.
    ret.criticalOverride = certExtCriticalDefined;
    return ret;
  }

  public Asn1ObjectIdentifier getExtensionId() {
    return this.extensionId;
  }

  public boolean isCritical() {
    return this.critical;
  }

  @Override
  public void encode(OutputStream out) throws IOException
  {
    // encode and getEncoded let an IllegalStateException from toSequence propagate, while the two
    // length methods swallow it.
    toSequence().encode(out);
  }

  @Override
  public long getEncodedLength()
  {
    // Any failure building the sequence, such as having neither value nor rawValue, is printed to
    // standard output and reported as length 0.
    try {
      return toSequence().getEncodedLength();
    } catch (Exception e) {
      System.out.println("certExt derLen " + e);
    }return 0L;
  }

  @Override
  public byte[] getEncoded()
  {
    return toSequence().getEncoded();
  }

  @Override
  public long getValueLength() {
    try {
      return toSequence().getValueLength(); } catch (Exception e) {
      System.out.println("certExt valDerLen " + e);
    }
    return 0L;
  }

  /**
   * Builds a fresh sequence on every call, so changes to value or rawValue show up in the next
   * encoding. For example critical false with criticalOverride true yields [OID, FALSE, OCTETS],
   * and both false yields [OID, OCTETS].
   */
  private final Asn1Sequence toSequence()
  {
    Asn1Sequence ret = new Asn1Sequence(true);

    ret.add(this.extensionId);

    // The critical flag is written when set or when it was explicitly present in the parsed input
    if ((this.critical) || (this.criticalOverride)) {
      ret.add(Asn1Boolean.valueOf(this.critical));
    }
    // value wins over rawValue; the bytes from value.toBytes() become the OCTET STRING contents.
    if (this.value != null)
      ret.add(new Asn1OctetString(this.value.toBytes()));
    else if (this.rawValue != null) {
      ret.add(new Asn1OctetString(this.rawValue));
    }
    else {
      // With neither set there is nothing to encode, so this throws, and the length methods turn
      // it into 0.
      throw new IllegalStateException("No value is set for the cert extension " + this.extensionId
        .getId());
    }

    return ret;
  }
}
