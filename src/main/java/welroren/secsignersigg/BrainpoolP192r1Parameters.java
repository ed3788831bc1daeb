package welroren.secsignersigg;

/**
 * brainpoolP192r1 domain parameters (standardized id 9).
 */
public class BrainpoolP192r1Parameters extends DomainParameters
{
  public BrainpoolP192r1Parameters()
  {
    super("brainpoolP192r1", 9);
  }
}
