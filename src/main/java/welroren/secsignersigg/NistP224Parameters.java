package welroren.secsignersigg;

/**
 * NIST P-224 domain parameters (standardized id 10).
 */
public class NistP224Parameters extends DomainParameters
{
  public NistP224Parameters()
  {
    super("secp224r1", 10);
  }
}
