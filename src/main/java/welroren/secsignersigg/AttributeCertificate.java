/*
 * Keeps an attribute certificate's DER bytes next to their parsed top-level sequence; the
 * constructor rejects input that does not parse to a sequence, and format delegates to it.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * X.509 attribute certificate (RFC 5755), kept as its DER bytes.
 */
public class AttributeCertificate extends Asn1Object implements CertificateType
{
  private final byte[] encoded;
  private final Asn1Sequence certificate;

  public AttributeCertificate(byte[] der) throws ParseException
  {
    // The input is cloned before storing and both getters return fresh clones, so callers cannot
    // change the kept bytes.
    encoded = der.clone();
    Asn1Object o = Asn1Parser.parse(der);
    if (!(o instanceof Asn1Sequence))
      throw new ParseException("Not an attribute certificate", 0);
    certificate = (Asn1Sequence)o;
  }

  @Override
  public byte[] getCertificateBytes()
  {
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
    return certificate.format(prefix, first);
  }
}
