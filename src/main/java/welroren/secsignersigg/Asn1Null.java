/*
 * The ASN.1 NULL as one shared instance, reachable as INSTANCE or NULL, whose DER encoding is 05
 * 00.
 */
package welroren.secsignersigg;

/**
 * NULL.
 */
public class Asn1Null extends Asn1Object
{
  public static final Asn1Null INSTANCE = new Asn1Null();
  public static final Asn1Null NULL = INSTANCE;

  private Asn1Null() {}

  @Override
  protected byte[] identifier()
  {
    return new byte[] { Asn1.NULL };
  }

  @Override
  protected byte[] body()
  {
    return new byte[0];
  }

  @Override
  public String toString()
  {
    return "NULL";
  }
}
