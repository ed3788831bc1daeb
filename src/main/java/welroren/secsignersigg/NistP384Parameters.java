package welroren.secsignersigg;

/**
 * NIST P-384 domain parameters (standardized id 15).
 */
public class NistP384Parameters extends DomainParameters
{
  public NistP384Parameters()
  {
    super("secp384r1", 15);
  }
}
