package welroren.secsignersigg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest fed piece by piece.
 */
public class DigestBuilder
{
  private final MessageDigest digest;

  public DigestBuilder()
  {
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public DigestBuilder update(byte[] data)
  {
    digest.update(data);
    return this;
  }

  /** The digest of everything given so far; the builder starts over afterwards. */
  public byte[] digest()
  {
    return digest.digest();
  }
}
