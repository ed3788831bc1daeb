package welroren.secsignersigg;

/**
 * brainpoolP320r1 domain parameters (standardized id 14).
 */
public class BrainpoolP320r1Parameters extends DomainParameters
{
  public BrainpoolP320r1Parameters()
  {
    super("brainpoolP320r1", 14);
  }
}
