package welroren.secsignersigg;

/**
 * NIST P-256 domain parameters (standardized id 12).
 */
public class NistP256Parameters extends DomainParameters
{
  public NistP256Parameters()
  {
    super("secp256r1", 12);
  }
}
