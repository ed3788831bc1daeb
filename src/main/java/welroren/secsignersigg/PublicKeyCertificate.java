/*
 * Parses a DER X.509 certificate once. It keeps the encoding along with the serial number, issuer,
 * validity, subject and raw extension sequences read from the TBSCertificate. The public
 * constructors all lead into the private one, which takes the parsed sequence and its bytes.
 * Extensions stay raw until getExtensions or format decodes them with CertExtension.parse. The
 * byte getters hand out copies, and toX509Certificate rebuilds a JDK certificate from the stored
 * bytes.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * X.509 public key certificate, kept as its DER bytes with the parts read from them. Extensions
 * are decoded (CertExtension.parse) when asked for.
 */
public class PublicKeyCertificate extends Asn1Object implements CertificateType
{
  private final Asn1Sequence certificate;
  private final byte[] encoded;
  private final AsnInteger serialNumber;
  private final DistinguishedName issuer;
  private final DistinguishedName subject;
  private final Asn1Sequence validity;
  /** The Extension sequences; empty when the certificate has none. */
  private final List<Asn1Sequence> extensions = new ArrayList<>();

  public PublicKeyCertificate(byte[] der) throws ParseException
  {
    this(der, false);
  }

  /** @param trusted true for a certificate taken from a trust store (nothing here asks) */
  public PublicKeyCertificate(byte[] der, boolean trusted) throws ParseException
  {
    this(asSequence(Asn1Parser.parse(der)), der);
  }

  public PublicKeyCertificate(Asn1Sequence seq) throws ParseException
  {
    // Re-encodes the sequence to get the bytes that the getters and toX509Certificate use.
    this(seq, seq.getEncoded());
  }

  private PublicKeyCertificate(Asn1Sequence seq, byte[] der) throws ParseException
  {
    this.certificate = seq;
    this.encoded = der;
    try {
      Asn1Sequence tbs = (Asn1Sequence)seq.get(0);
      // The [0]-tagged version is absent in v1 certificates, so a tagged first element shifts
      // every later index by one. In a v3 certificate, for example, the serial is at 1, the issuer
      // at 3, validity at 4 and the subject at 5; i+1 (signature algorithm) is skipped.
      int i = tbs.get(0) instanceof ASN1TaggedObject ? 1 : 0;
      serialNumber = (AsnInteger)tbs.get(i);
      issuer = new DistinguishedName((Asn1Sequence)tbs.get(i + 2));
      validity = (Asn1Sequence)tbs.get(i + 3);
      subject = new DistinguishedName((Asn1Sequence)tbs.get(i + 4));
      // After subjectPublicKeyInfo at i+5 come only tagged optional fields. Tag 3 holds the
      // extensions, and other tags are passed over; an untagged element here fails the cast.
      for (int n = i + 6; n < tbs.size(); n++) {
        ASN1TaggedObject t = (ASN1TaggedObject)tbs.get(n);
        if (t.getTag() == 3) {
          Asn1Sequence exts = (Asn1Sequence)t.getObject();
          for (int e = 0; e < exts.size(); e++)
            extensions.add((Asn1Sequence)exts.get(e));
        }
      }
    } catch (ClassCastException | IndexOutOfBoundsException e) {
      // Wrong element types and too few elements both end as a ParseException, so callers see one
      // kind of failure.
      throw new ParseException("Not an X.509 certificate: " + e, 0);
    }
  }

  private static Asn1Sequence asSequence(Asn1Object o) throws ParseException
  {
    if (!(o instanceof Asn1Sequence))
      throw new ParseException("Not an X.509 certificate", 0);
    return (Asn1Sequence)o;
  }

  /** The subject as text (RFC 4514). */
  public String getSubject()
  {
    return subject.getCanonicalName();
  }

  public DistinguishedName getSubjectDn()
  {
    return subject;
  }

  /** The extensions with the given OID, or null when there are none. */
  public CertExtension[] getExtensions(ASN1ObjectIdentifier oid) throws IOException
  {
    List<CertExtension> ret = new ArrayList<>();
    for (Asn1Sequence ext : extensions) {
      if (oid.equals(ext.get(0))) {
        try {
          ret.add(CertExtension.parse(ext));
        } catch (ParseException e) {
          // A decoding failure in any matching extension aborts the whole call rather than
          // skipping that extension.
          throw new IOException("Bad extension " + oid.getId() + " in certificate " + getSubject() + ": " + e.getMessage(), e);
        }
      }
    }
    // Returns null rather than an empty array when nothing matches.
    return ret.isEmpty() ? null : ret.toArray(new CertExtension[0]);
  }

  /** The certificate as a JDK X509Certificate. */
  public X509Certificate toX509Certificate() throws IOException
  {
    try {
      return (X509Certificate)CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoded));
    } catch (GeneralSecurityException e) {
      throw new IOException("Bad certificate " + getSubject() + ": " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] getCertificateBytes()
  {
    // Returns a clone, so callers cannot change the stored encoding.
    return encoded.clone();
  }

  @Override
  public byte[] getEncoded()
  {
    return encoded.clone();
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    // Field lines are indented four spaces beyond prefix. first decides whether the opening brace
    // also gets the prefix, so the output can continue a line of text.
    String indent = prefix + "    ";
    StringBuilder buf = new StringBuilder(first ? prefix : "").append("{\n");
    buf.append(indent).append("subject = ").append(getSubject()).append('\n');
    buf.append(indent).append("issuer = ").append(issuer.getCanonicalName()).append('\n');
    // The serial is printed in hexadecimal; 255, for example, appears as ff.
    buf.append(indent).append("serialNumber = ").append(serialNumber.getValue().toString(16)).append('\n');
    buf.append(indent).append("notBefore = ").append(validity.get(0)).append('\n');
    buf.append(indent).append("notAfter = ").append(validity.get(1)).append('\n');
    for (Asn1Sequence ext : extensions) {
      buf.append(indent).append(((ASN1ObjectIdentifier)ext.get(0)).getId()).append(" = ");
      try {
        buf.append(CertExtension.parse(ext).format(indent, false));
      } catch (IOException | ParseException e) {
        // When an extension cannot be decoded, its last element, the raw value, is printed
        // instead.
        buf.append(ext.get(ext.size() - 1));
      }
      buf.append('\n');
    }
    return buf.append(prefix).append('}').toString();
  }
}
