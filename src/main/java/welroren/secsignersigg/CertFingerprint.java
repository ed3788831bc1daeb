package welroren.secsignersigg;

import java.util.Arrays;

/**
 * SHA-256 fingerprint of an encoding (a certificate, an OID...), usable as a map key and ordered
 * by its bytes.
 */
public class CertFingerprint implements Comparable<CertFingerprint>
{
  private final byte[] fingerprint;

  public CertFingerprint(byte[] encoded)
  {
    fingerprint = new DigestBuilder().update(encoded).digest();
  }

  @Override
  public int compareTo(CertFingerprint that)
  {
    return ArrayUtils.compare(fingerprint, that.fingerprint, false);
  }

  @Override
  public boolean equals(Object that)
  {
    return that instanceof CertFingerprint && Arrays.equals(fingerprint, ((CertFingerprint)that).fingerprint);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(fingerprint);
  }

  @Override
  public String toString()
  {
    return Hex.toHexString(fingerprint);
  }
}
