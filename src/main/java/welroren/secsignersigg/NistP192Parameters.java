package welroren.secsignersigg;

/**
 * NIST P-192 domain parameters (standardized id 8).
 */
public class NistP192Parameters extends DomainParameters
{
  public NistP192Parameters()
  {
    super("secp192r1", 8);
  }
}
