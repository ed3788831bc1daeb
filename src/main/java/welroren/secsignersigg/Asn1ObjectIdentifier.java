/*
 * Holds one OBJECT IDENTIFIER as its full DER encoding and converts between that, the bare content
 * octets and the dotted text form. The static oid method builds encodings from dotted strings, and
 * the named constants are made with it at class load. Constructors and matches accept either the
 * full TLV or the content octets and normalize to the full TLV. getId decodes the arcs back to
 * dotted text, and getShortName maps name attributes to their usual labels.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * OBJECT IDENTIFIER. The constants hold the full DER encoding (06 len arcs) and are given to
 * matches, getInstance/valueOf/of and the constructor. OIDs the standards do not fix (the
 * product's own attributes and extensions) sit under the example arc 1.3.6.1.4.1.32473.
 */
public class Asn1ObjectIdentifier extends Asn1Object
{
  /**
   * Ends with a dot so that each constant only appends its own sub-arcs.
   */
  private static final String PRIVATE = "1.3.6.1.4.1.32473.";

  // Certificate and CRL extensions (the factory in CertExtension.create)
  public static final byte[] OID_BASIC_CONSTRAINTS = oid(PRIVATE + "1.1");
  public static final byte[] OID_BASIC_CONSTRAINTS_ALT = oid(PRIVATE + "1.2");
  public static final byte[] OID_BASIC_CONSTRAINTS_FULL = oid("2.5.29.19");
  public static final byte[] OID_SUBJECT_DIRECTORY_ATTRIBUTES = oid("2.5.29.9");
  public static final byte[] OID_SUBJECT_KEY_IDENTIFIER = oid("2.5.29.14");
  public static final byte[] OID_KEY_USAGE = oid("2.5.29.15");
  public static final byte[] OID_PRIVATE_KEY_USAGE_PERIOD = oid("2.5.29.16");
  public static final byte[] OID_SUBJECT_ALT_NAME = oid("2.5.29.17");
  public static final byte[] OID_ISSUER_ALT_NAME = oid("2.5.29.18");
  public static final byte[] OID_CRL_NUMBER = oid("2.5.29.20");
  public static final byte[] OID_CRL_REASON = oid("2.5.29.21");
  public static final byte[] OID_INVALIDITY_DATE = oid("2.5.29.24");
  public static final byte[] OID_ISSUING_DISTRIBUTION_POINT = oid("2.5.29.28");
  public static final byte[] OID_CRL_ISSUER = oid("2.5.29.29");
  public static final byte[] OID_NAME_CONSTRAINTS = oid("2.5.29.30");
  public static final byte[] OID_CRL_DIST_POINTS = oid("2.5.29.31");
  public static final byte[] OID_CERTIFICATE_POLICIES = oid("2.5.29.32");
  public static final byte[] OID_POLICY_MAPPINGS = oid("2.5.29.33");
  public static final byte[] OID_AUTHORITY_KEY_IDENTIFIER = oid("2.5.29.35");
  public static final byte[] OID_POLICY_CONSTRAINTS = oid("2.5.29.36");
  public static final byte[] OID_EXTENDED_KEY_USAGE = oid("2.5.29.37");
  public static final byte[] OID_AUTHORITY_ATTRIBUTE_ID = oid("2.5.29.38");
  public static final byte[] OID_INHIBIT_ANY_POLICY = oid("2.5.29.54");
  public static final byte[] OID_TARGET_INFORMATION = oid("2.5.29.55");
  public static final byte[] OID_NO_REV_AVAIL = oid("2.5.29.56");
  public static final byte[] OID_ROLE_SYNTAX = oid("2.5.4.72");
  public static final byte[] OID_AUTHORITY_INFO_ACCESS = oid("1.3.6.1.5.5.7.1.1");
  public static final byte[] OID_AUTHORITY_INFO_ACCESS_ALT = oid(PRIVATE + "1.3");
  public static final byte[] OID_BIOMETRIC_INFO = oid("1.3.6.1.5.5.7.1.2");
  public static final byte[] OID_QC_STATEMENTS = oid("1.3.6.1.5.5.7.1.3");
  public static final byte[] OID_ATTRIBUTE_CERT = oid("1.3.6.1.5.5.7.1.6");
  public static final byte[] OID_SUBJECT_INFO_ACCESS = oid("1.3.6.1.5.5.7.1.11");
  public static final byte[] OID_LOGOTYPE = oid("1.3.6.1.5.5.7.1.12");
  public static final byte[] OID_PROXY_CERT_INFO = oid("1.3.6.1.5.5.7.1.14");
  public static final byte[] OID_SERVICE_LOCATOR = oid("1.3.6.1.5.5.7.48.1.7");
  public static final byte[] OID_QC_COMPLIANCE = oid("0.4.0.1862.1.1");
  public static final byte[] OID_QC_RETENTION = oid("0.4.0.1862.1.3");
  public static final byte[] OID_EMPTY_QC_STATEMENT = oid("0.4.0.1862.1.4");
  public static final byte[] OID_ETSI_QC_STATEMENT = oid("0.4.0.1862.1.5");
  public static final byte[] OID_QC_TYPE = oid("0.4.0.1862.1.6");
  public static final byte[] OID_QC_LEGISLATION = oid("0.4.0.1862.1.7");
  public static final byte[] OID_QC_COMPLIANCE_ALT = oid("1.3.6.1.5.5.7.11.2");
  /**
   * Arcs above 127 take several base-128 octets: 840 becomes 86 48 and 113730 becomes 86 F8 42.
   */
  public static final byte[] OID_SSL_CERT_TYPE = oid("2.16.840.1.113730.1.1");
  public static final byte[] OID_NETSCAPE_BASE_URL = oid("2.16.840.1.113730.1.2");
  public static final byte[] OID_NETSCAPE_REVOCATION_URL = oid("2.16.840.1.113730.1.3");
  public static final byte[] OID_NETSCAPE_RENEWAL_URL = oid("2.16.840.1.113730.1.7");
  public static final byte[] OID_NETSCAPE_CA_POLICY_URL = oid("2.16.840.1.113730.1.8");
  public static final byte[] OID_NETSCAPE_SSL_SERVER_NAME = oid("2.16.840.1.113730.1.12");
  public static final byte[] OID_NETSCAPE_COMMENT = oid("2.16.840.1.113730.1.13");
  public static final byte[] OID_ISIS_REQ_CERTIFICATE = oid("1.3.36.8.3.10");
  public static final byte[] OID_NAME_CHANGE = oid("1.3.36.8.3.15");
  public static final byte[] OID_SECURITY_CATEGORY = oid("2.5.1.5.55");
  public static final byte[] OID_ENTRUST_VERSION = oid("1.2.840.113533.7.65.0");
  public static final byte[] OID_VALIDITY_MODEL = oid("1.3.6.1.4.1.8301.3.5");
  public static final byte[] OID_VALIDITY_MODEL_ALT = oid(PRIVATE + "1.4");
  public static final byte[] OID_CT_LOG = oid("1.3.6.1.4.1.11129.2.4.2");
  public static final byte[] OID_MS_CERT_TEMPLATE_NAME = oid("1.3.6.1.4.1.311.20.2");
  public static final byte[] OID_MS_CA_VERSION = oid("1.3.6.1.4.1.311.21.1");
  public static final byte[] OID_MS_CERT_TEMPLATE = oid("1.3.6.1.4.1.311.21.7");
  public static final byte[] OID_MS_APPLICATION_POLICY = oid("1.3.6.1.4.1.311.21.10");
  public static final byte[] OID_MS_CERT_POLICY = oid("1.3.6.1.4.1.311.21.11");
  public static final byte[] OID_PUBLIC_KEY_PINS = oid(PRIVATE + "1.5");
  public static final byte[] OID_REASON_CODE = oid(PRIVATE + "1.6");
  public static final byte[] OID_OBJECT_DIGEST_INFO = oid(PRIVATE + "1.7");
  public static final byte[] OID_STRING_VALUE = oid(PRIVATE + "1.8");
  public static final byte[] OID_STRING_VALUE_ALT = oid(PRIVATE + "1.9");
  public static final byte[] OID_TIME_VALUE = oid(PRIVATE + "1.10");
  public static final byte[] OID_IDENTIFIER_STRING = oid(PRIVATE + "1.11");
  public static final byte[] OID_STRING_IDENTIFIER = oid(PRIVATE + "1.12");
  public static final byte[] OID_TEXT_VALUE = oid(PRIVATE + "1.13");
  public static final byte[] OID_UNPARSED_1 = oid(PRIVATE + "1.14");
  public static final byte[] OID_UNPARSED_2 = oid(PRIVATE + "1.15");
  public static final byte[] OID_UNPARSED_3 = oid(PRIVATE + "1.16");

  // Extended key usage purposes (id-kp)
  public static final byte[] OID_KEY_PURPOSE_1 = oid("1.3.6.1.5.5.7.3.1");
  public static final byte[] OID_KEY_PURPOSE_2 = oid("1.3.6.1.5.5.7.3.2");
  public static final byte[] OID_KEY_PURPOSE_3 = oid("1.3.6.1.5.5.7.3.3");
  public static final byte[] OID_KEY_PURPOSE_4 = oid("1.3.6.1.5.5.7.3.4");
  public static final byte[] OID_KEY_PURPOSE_5 = oid("1.3.6.1.5.5.7.3.5");
  public static final byte[] OID_KEY_PURPOSE_6 = oid("1.3.6.1.5.5.7.3.6");
  public static final byte[] OID_KEY_PURPOSE_7 = oid("1.3.6.1.5.5.7.3.7");
  public static final byte[] OID_KEY_PURPOSE_8 = oid("1.3.6.1.5.5.7.3.8");
  public static final byte[] OID_KEY_PURPOSE_9 = oid("1.3.6.1.5.5.7.3.9");
  public static final byte[] OID_KEY_PURPOSE_10 = oid("1.3.6.1.5.5.7.3.17");
  /**
   * The zero arc is written by base128 as the single octet 00.
   */
  public static final byte[] OID_KEY_PURPOSE_11 = oid("2.5.29.37.0");

  // eID card security infos (BSI TR-03110)
  public static final byte[] PACE_INFO_PRIMARY = oid("0.4.0.127.0.7.2.2.4.2.2");
  public static final byte[] PACE_INFO_SECONDARY = oid("0.4.0.127.0.7.2.2.4.2.4");
  public static final byte[] PACE_DOMAIN_PARAMETER_INFO = oid("0.4.0.127.0.7.2.2.4.2");
  public static final byte[] TERMINAL_AUTHENTICATION_INFO = oid("0.4.0.127.0.7.2.2.2");
  public static final byte[] CHIP_AUTHENTICATION_INFO = oid("0.4.0.127.0.7.2.2.3.2.2");
  public static final byte[] CHIP_AUTHENTICATION_DOMAIN_PARAMETER_INFO = oid("0.4.0.127.0.7.2.2.3.2");
  public static final byte[] CHIP_AUTHENTICATION_PUBLIC_KEY_INFO = oid("0.4.0.127.0.7.2.2.1.2");
  public static final byte[] RESTRICTED_IDENTIFICATION_INFO = oid("0.4.0.127.0.7.2.2.5.2.3");
  public static final byte[] CARD_INFO_LOCATOR = oid("0.4.0.127.0.7.2.2.6");
  public static final byte[] DOMAIN_PARAMETER_ALGORITHM = oid("0.4.0.127.0.7.1.2");
  public static final byte[] CHIP_AUTHENTICATION_KEY_TYPE = oid("1.2.840.10045.2.1");

  /** Short names of the name attributes (RFC 4514 and common use). */
  private static final Map<String, String> SHORT_NAMES = new HashMap<>();
  static {
    // Alternating pairs of dotted OID and short name; the loop below steps by two to fill the map.
    String[] names = { "2.5.4.3", "CN", "2.5.4.4", "SURNAME", "2.5.4.5", "SERIALNUMBER", "2.5.4.6", "C",
      "2.5.4.7", "L", "2.5.4.8", "ST", "2.5.4.9", "STREET", "2.5.4.10", "O", "2.5.4.11", "OU",
      "2.5.4.12", "T", "2.5.4.42", "GIVENNAME", "2.5.4.43", "INITIALS", "2.5.4.44", "GENERATION",
      "2.5.4.45", "UNIQUEIDENTIFIER", "2.5.4.46", "DNQUALIFIER", "2.5.4.65", "PSEUDONYM",
      "0.9.2342.19200300.100.1.1", "UID", "0.9.2342.19200300.100.1.25", "DC",
      "1.2.840.113549.1.9.1", "E" };
    for (int i = 0; i < names.length; i += 2)
      SHORT_NAMES.put(names[i], names[i + 1]);
  }

  /**
   * Always the complete TLV (06, length, arcs), never the bare content.
   */
  private final byte[] encoded;

  /** @param oid the DER encoding (06 len arcs) or only the content octets */
  public Asn1ObjectIdentifier(byte[] oid)
  {
    // isTlv picks the form; anything that does not look like a full encoding is taken as content
    // octets and wrapped.
    this(oid, !isTlv(oid));
  }

  /** @param content true when oid holds only the content octets (as the parser reads them) */
  protected Asn1ObjectIdentifier(byte[] oid, boolean content)
  {
    // The full encoding is cloned so later changes to the caller's array do not reach this object.
    this.encoded = content ? Asn1.tlv(new byte[] { Asn1.OBJECT_IDENTIFIER }, oid) : oid.clone();
  }

  /**
   * Creates a new object on every call; there is no cache.
   */
  public static Asn1ObjectIdentifier getInstance(byte[] oid)
  {
    return new Asn1ObjectIdentifier(oid);
  }

  private static boolean isTlv(byte[] b)
  {
    // Accepts only a short-form length: 06 03 55 1D 13 passes because 3 equals 5 - 2, while 55 1D
    // 13 alone does not start with 06 and is treated as content.
    return b.length >= 2 && b[0] == Asn1.OBJECT_IDENTIFIER && (b[1] & 0xFF) == b.length - 2;
  }

  /** The DER encoding of a dotted OID. */
  public static byte[] oid(String dotted)
  {
    // The dot is escaped because split takes a regex. At least two arcs are needed, since arcs[1]
    // is read unconditionally.
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The first two arcs share one value X*40+Y, so 1.3 becomes 43 (0x2B).
    Asn1.base128(out, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
    for (int i = 2; i < arcs.length; i++)
      Asn1.base128(out, Long.parseLong(arcs[i]));
    // Wraps the content in the 06 tag with its DER length.
    return Asn1.tlv(new byte[] { Asn1.OBJECT_IDENTIFIER }, out.toByteArray());
  }

  /** True if this is the OID given by its DER encoding (or content octets). */
  public boolean matches(byte[] oid)
  {
    // The argument is normalized through the constructor, so a full TLV and bare content octets
    // for the same OID both match; null gives false.
    return oid != null && Arrays.equals(encoded, new Asn1ObjectIdentifier(oid).encoded);
  }

  /** The dotted form, e.g. 2.5.29.19. */
  public String getId()
  {
    StringBuilder str = new StringBuilder();
    BigInteger arc = BigInteger.ZERO;
    boolean first = true;
    // Starts at index 2, past the 06 tag and the length octet.
    for (int i = 2; i < encoded.length; i++) {
      // Adds seven bits per octet. BigInteger keeps arcs longer than a long from overflowing.
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(encoded[i] & 0x7F));
      // A set high bit means the arc continues into the next octet.
      if ((encoded[i] & 0x80) != 0)
        continue;
      if (first) {
        // Values of 80 or more belong to top arc 2, because arcs 0 and 1 allow only second arcs
        // below 40. For example 85 gives 2.5, 43 gives 1.3, and 1079 gives 2.999.
        int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
        str.append(top).append('.').append(arc.subtract(BigInteger.valueOf(top * 40L)));
        first = false;
      }
      else
        str.append('.').append(arc);
      // Reset so the next arc starts from zero.
      arc = BigInteger.ZERO;
    }
    return str.toString();
  }

  /** The attribute short name (CN, O, UID, DC, SERIALNUMBER...) or else the dotted form. */
  public String getShortName()
  {
    String id = getId();
    return SHORT_NAMES.getOrDefault(id, id);
  }

  @Override
  public byte[] getEncoded()
  {
    // Returns a copy so callers cannot alter the stored encoding. It also bypasses the
    // identifier/body path of Asn1Object.
    return encoded.clone();
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.OBJECT_IDENTIFIER };
  }

  @Override
  protected byte[] body()
  {
    // Cuts the content octets out of the stored TLV.
    return Asn1.content(encoded);
  }

  @Override
  public String format(String indent, boolean start)
  {
    // Overriding both format and toIndentedString keeps the mutual defaults in Asn1Object out of
    // play; the text is the dotted form.
    return (start ? indent : "") + getId();
  }

  @Override
  public String toIndentedString(String indent, boolean start)
  {
    return format(indent, start);
  }

  @Override
  public String toString()
  {
    return getId();
  }
}
