package welroren.secsignersigg;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Certificates (trust roots and intermediates) and CRLs a ChainValidator builds paths from.
 */
public class CertStore
{
  private final CertStoreConfig config;

  public CertStore(CertStoreConfig config)
  {
    this.config = config;
  }

  /** Every certificate held, each once. */
  public Collection<PublicKeyCertificate> getCertificates()
  {
    Collection<PublicKeyCertificate> ret = new LinkedHashSet<>(config.getCertificates().values());
    ret.addAll(config.getIntermediates());
    return ret;
  }

  public List<byte[]> getCrls()
  {
    return config.getCrls();
  }
}
