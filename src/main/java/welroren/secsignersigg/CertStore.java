package welroren.secsignersigg;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Certificates (trust roots and intermediates) a ChainValidator builds paths from.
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
    return new LinkedHashSet<>(config.getCertificates().values());
  }
}
