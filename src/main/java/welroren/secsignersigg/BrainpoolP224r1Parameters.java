package welroren.secsignersigg;

/**
 * brainpoolP224r1 domain parameters (standardized id 11).
 */
public class BrainpoolP224r1Parameters extends DomainParameters
{
  public BrainpoolP224r1Parameters()
  {
    super("brainpoolP224r1", 11);
  }
}
