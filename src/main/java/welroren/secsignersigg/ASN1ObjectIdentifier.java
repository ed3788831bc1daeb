/*
 * Supplies OBJECT IDENTIFIER instances and a table of named OID byte constants on top of
 * Asn1ObjectIdentifier. The first group reuses the superclass's OID_ arrays under other names, and
 * the rest are built from dotted text by the inherited oid method. The three static factories and
 * the public constructor each build a new instance from a byte array, so separate calls give
 * distinct objects.
 */
package welroren.secsignersigg;

/**
 * The OBJECT IDENTIFIER the parser creates, with the constants under their plain names (full DER
 * encodings; see Asn1ObjectIdentifier).
 */
public class ASN1ObjectIdentifier extends Asn1ObjectIdentifier
{
  // Extensions, the same values as the OID_ constants
  public static final byte[] AUTHORITY_INFO_ACCESS = OID_AUTHORITY_INFO_ACCESS;
  /**
   * These aliases share the very arrays of the OID_ constants, so their bytes must never be
   * written; a change would show under both names.
   */
  public static final byte[] AUTHORITY_KEY_IDENTIFIER = OID_AUTHORITY_KEY_IDENTIFIER;
  public static final byte[] BASIC_CONSTRAINTS = OID_BASIC_CONSTRAINTS_FULL;
  /**
   * Names need not match: CRL_CERTIFICATE_ISSUER comes from OID_CRL_ISSUER and, below,
   * STRING_VALUE_EXTENSION from OID_STRING_VALUE.
   */
  public static final byte[] CRL_CERTIFICATE_ISSUER = OID_CRL_ISSUER;
  public static final byte[] CRL_DISTRIBUTION_POINTS = OID_CRL_DIST_POINTS;
  public static final byte[] CRL_NUMBER = OID_CRL_NUMBER;
  public static final byte[] ISSUING_DISTRIBUTION_POINT = OID_ISSUING_DISTRIBUTION_POINT;
  public static final byte[] OBJECT_DIGEST_INFO = OID_OBJECT_DIGEST_INFO;
  public static final byte[] EMPTY_QC_STATEMENT = OID_EMPTY_QC_STATEMENT;
  public static final byte[] QC_STATEMENTS = OID_QC_STATEMENTS;
  public static final byte[] QCS_QC_COMPLIANCE = OID_QC_COMPLIANCE;
  public static final byte[] QCS_QC_TYPE = OID_QC_TYPE;
  public static final byte[] ISIS_REQ_CERT = OID_ISIS_REQ_CERTIFICATE;
  public static final byte[] SSL_CERT_TYPE = OID_SSL_CERT_TYPE;
  public static final byte[] STRING_VALUE_EXTENSION = OID_STRING_VALUE;
  public static final byte[] IDENTIFIER_STRING_EXTENSION = OID_IDENTIFIER_STRING;
  public static final byte[] STRING_IDENTIFIER_EXTENSION = OID_STRING_IDENTIFIER;
  public static final byte[] TEXT_VALUE_EXTENSION = OID_TEXT_VALUE;

  // Access methods (id-ad) and policies
  public static final byte[] AD_OCSP = oid("1.3.6.1.5.5.7.48.1");
  /**
   * Consecutive arcs under the same prefix as AD_OCSP: 48.1 for AD_OCSP, then 48.2 up to 48.6 for
   * the next five.
   */
  public static final byte[] AD_CA_ISSUERS = oid("1.3.6.1.5.5.7.48.2");
  public static final byte[] AD_TIMESTAMPING = oid("1.3.6.1.5.5.7.48.3");
  public static final byte[] AD_DVCS = oid("1.3.6.1.5.5.7.48.4");
  public static final byte[] AD_CA_REPOSITORY = oid("1.3.6.1.5.5.7.48.5");
  public static final byte[] AD_TRANSACTION_COORDINATOR = oid("1.3.6.1.5.5.7.48.6");
  public static final byte[] ANY_POLICY = oid("2.5.29.32.0");

  // QC statements
  public static final byte[] QC_TYPE_ESIGN = oid("0.4.0.1862.1.6.1");
  /**
   * Siblings of QC_TYPE_ESIGN, ending in .2 and .3.
   */
  public static final byte[] QC_TYPE_ESEAL = oid("0.4.0.1862.1.6.2");
  public static final byte[] QC_TYPE_WEB = oid("0.4.0.1862.1.6.3");
  /**
   * More aliases of existing arrays: ETSI_QCS_PRIMARY is the same array as QCS_QC_COMPLIANCE,
   * ALTERNATE as EMPTY_QC_STATEMENT, ADDITIONAL as QCS_QC_TYPE.
   */
  public static final byte[] ETSI_QCS_PRIMARY = OID_QC_COMPLIANCE;
  public static final byte[] ETSI_QCS_ALTERNATE = OID_EMPTY_QC_STATEMENT;
  public static final byte[] ETSI_QCS_ADDITIONAL = OID_QC_TYPE;

  // Signature creator product (signed attribute)
  public static final byte[] SIG_CREATOR_PRODUCT = oid("1.3.6.1.4.1.32473.2.1");
  /**
   * Sub-arcs .1 and .2 of SIG_CREATOR_PRODUCT's identifier.
   */
  public static final byte[] PRODUCT_NAME = oid("1.3.6.1.4.1.32473.2.1.1");
  public static final byte[] PRODUCT_VERSION = oid("1.3.6.1.4.1.32473.2.1.2");

  // Name attributes
  public static final byte[] COMMON_NAME = oid("2.5.4.3");
  public static final byte[] SURNAME = oid("2.5.4.4");
  public static final byte[] COUNTRY = oid("2.5.4.6");
  public static final byte[] LOCALITY = oid("2.5.4.7");
  public static final byte[] STATE = oid("2.5.4.8");
  public static final byte[] STREET = oid("2.5.4.9");
  public static final byte[] ORGANIZATION = oid("2.5.4.10");
  public static final byte[] ORGANIZATIONAL_UNIT = oid("2.5.4.11");
  public static final byte[] TITLE = oid("2.5.4.12");
  public static final byte[] GIVEN_NAME = oid("2.5.4.42");
  public static final byte[] INITIALS = oid("2.5.4.43");
  public static final byte[] UNIQUE_IDENTIFIER = oid("2.5.4.45");
  public static final byte[] DN_QUALIFIER = oid("2.5.4.46");
  public static final byte[] USER_ID = oid("0.9.2342.19200300.100.1.1");
  public static final byte[] DOMAIN_COMPONENT = oid("0.9.2342.19200300.100.1.25");
  public static final byte[] TIME_OF_BIRTH = oid("1.3.6.1.5.5.7.9.1");

  public ASN1ObjectIdentifier(byte[] oid)
  {
    super(oid);
  }

  /**
   * Package-private, so only code in this package can pass the content flag on to the superclass.
   */
  ASN1ObjectIdentifier(byte[] oid, boolean content)
  {
    super(oid, content);
  }

  /**
   * getInstance, valueOf and of do the same: each call returns a new object with no caching, so ==
   * between two results is false.
   */
  public static ASN1ObjectIdentifier getInstance(byte[] oid)
  {
    return new ASN1ObjectIdentifier(oid);
  }

  public static ASN1ObjectIdentifier valueOf(byte[] oid)
  {
    return new ASN1ObjectIdentifier(oid);
  }

  public static ASN1ObjectIdentifier of(byte[] oid)
  {
    return new ASN1ObjectIdentifier(oid);
  }
}
