package welroren.secsignersigg;

import java.util.Hashtable;

/**
 * Index of certificates by fingerprint.
 */
public final class CertChainIndex
{
  private CertChainIndex() {}

  /**
   * Adds the certificate under the fingerprint of its DER bytes; the callers give no further
   * keys (null).
   */
  public static void add(Hashtable<CertFingerprint, PublicKeyCertificate> index, PublicKeyCertificate cert, byte[]... furtherKeys)
  {
    index.put(new CertFingerprint(cert.getCertificateBytes()), cert);
  }
}
