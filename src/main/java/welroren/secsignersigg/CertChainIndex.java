package welroren.secsignersigg;

import java.util.Hashtable;

/**
 * Index of certificates by fingerprint.
 */
public final class CertChainIndex
{
  private CertChainIndex() {}

  /**
   * Adds the certificate under the fingerprint of its DER bytes and under the fingerprint of
   * each further key given (a key identifier, a subject encoding...); null keys are skipped.
   */
  public static void add(Hashtable<CertFingerprint, PublicKeyCertificate> index, PublicKeyCertificate cert, byte[]... furtherKeys)
  {
    index.put(new CertFingerprint(cert.getCertificateBytes()), cert);
    for (byte[] key : furtherKeys)
      if (key != null)
        index.put(new CertFingerprint(key), cert);
  }
}
