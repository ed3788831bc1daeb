package welroren.secsignersigg;

/**
 * brainpoolP256r1 domain parameters (standardized id 13).
 */
public class BrainpoolP256r1Parameters extends DomainParameters
{
  public BrainpoolP256r1Parameters()
  {
    super("brainpoolP256r1", 13);
  }
}
