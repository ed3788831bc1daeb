package welroren.secsignersigg;

/**
 * The character string the parser creates; see ASN1IA5String.
 */
public class Asn1Ia5String extends ASN1IA5String
{
  public Asn1Ia5String(byte[] value, byte universalTag)
  {
    super(value, universalTag);
  }

  public Asn1Ia5String(String value)
  {
    super(value);
  }
}
