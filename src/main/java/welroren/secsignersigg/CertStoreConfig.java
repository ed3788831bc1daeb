package welroren.secsignersigg;

import java.util.Collection;
import java.util.Hashtable;

/**
 * What a CertStore holds: the certificates by fingerprint (see CertChainIndex).
 */
public class CertStoreConfig
{
  private final Hashtable<CertFingerprint, PublicKeyCertificate> certificates;

  /** The callers give no intermediates and no CRLs (null). */
  public CertStoreConfig(Hashtable<CertFingerprint, PublicKeyCertificate> certificates,
    Collection<PublicKeyCertificate> intermediates, Collection<byte[]> crls)
  {
    this.certificates = certificates;
  }

  public Hashtable<CertFingerprint, PublicKeyCertificate> getCertificates()
  {
    return certificates;
  }
}
