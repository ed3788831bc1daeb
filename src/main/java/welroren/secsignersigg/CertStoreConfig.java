package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

/**
 * What a CertStore holds: the certificates by fingerprint (see CertChainIndex), further
 * intermediate certificates for path building and CRLs (DER) for revocation checks.
 */
public class CertStoreConfig
{
  private final Hashtable<CertFingerprint, PublicKeyCertificate> certificates;
  private final List<PublicKeyCertificate> intermediates = new ArrayList<>();
  private final List<byte[]> crls = new ArrayList<>();

  /** Null intermediates or CRLs mean none. */
  public CertStoreConfig(Hashtable<CertFingerprint, PublicKeyCertificate> certificates,
    Collection<PublicKeyCertificate> intermediates, Collection<byte[]> crls)
  {
    this.certificates = certificates;
    if (intermediates != null)
      this.intermediates.addAll(intermediates);
    if (crls != null)
      this.crls.addAll(crls);
  }

  public Hashtable<CertFingerprint, PublicKeyCertificate> getCertificates()
  {
    return certificates;
  }

  public List<PublicKeyCertificate> getIntermediates()
  {
    return intermediates;
  }

  public List<byte[]> getCrls()
  {
    return crls;
  }
}
