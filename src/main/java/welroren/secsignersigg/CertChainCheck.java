package welroren.secsignersigg;

import java.io.IOException;

/**
 * Check of the certificate chain a TLS server presents (leaf first) for the host asked for.
 */
public interface CertChainCheck
{
  /** Returns when the chain is trusted for the host, else throws. */
  void validate(PublicKeyCertificate[] chain, String hostname) throws IOException;
}
