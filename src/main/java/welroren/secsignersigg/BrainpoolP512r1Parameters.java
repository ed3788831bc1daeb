package welroren.secsignersigg;

/**
 * brainpoolP512r1 domain parameters (standardized id 17).
 */
public class BrainpoolP512r1Parameters extends DomainParameters
{
  public BrainpoolP512r1Parameters()
  {
    super("brainpoolP512r1", 17);
  }
}
