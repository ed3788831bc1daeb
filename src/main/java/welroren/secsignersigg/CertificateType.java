package welroren.secsignersigg;

/**
 * A certificate of any kind (public key or attribute certificate) given by its DER bytes.
 */
public interface CertificateType
{
  byte[] getCertificateBytes();
}
