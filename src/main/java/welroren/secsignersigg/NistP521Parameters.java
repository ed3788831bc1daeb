package welroren.secsignersigg;

/**
 * NIST P-521 domain parameters (standardized id 18).
 */
public class NistP521Parameters extends DomainParameters
{
  public NistP521Parameters()
  {
    super("secp521r1", 18);
  }
}
