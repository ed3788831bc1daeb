package welroren.secsignersigg;

/**
 * brainpoolP384r1 domain parameters (standardized id 16).
 */
public class BrainpoolP384r1Parameters extends DomainParameters
{
  public BrainpoolP384r1Parameters()
  {
    super("brainpoolP384r1", 16);
  }
}
