package welroren.secsignersigg;

import java.util.Random;

/**
 * Source of random numbers for the HTTP layer.
 */
public class RandomSource
{
  private final Random random;

  public RandomSource(Random random)
  {
    this.random = random;
  }

  /** A number from 0 (inclusive) to bound (exclusive). */
  public int nextInt(int bound)
  {
    return random.nextInt(bound);
  }
}
