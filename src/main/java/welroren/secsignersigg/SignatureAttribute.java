package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A signed or unsigned attribute of a signature (CMS Attribute): SEQUENCE { type OID, values
 * SET OF value }.
 */
public class SignatureAttribute extends Asn1Object
{
  private final ASN1ObjectIdentifier attributeType;
  private final Asn1Sequence attributeValues;

  /** An attribute with an empty value set to fill. */
  public SignatureAttribute(ASN1ObjectIdentifier type)
  {
    this(type, new Asn1Sequence(false));
  }

  public SignatureAttribute(ASN1ObjectIdentifier type, Asn1Sequence values)
  {
    attributeType = type;
    attributeValues = values;
  }

  public ASN1ObjectIdentifier getAttributeType()
  {
    return attributeType;
  }

  public Asn1Sequence getAttributeValues()
  {
    return attributeValues;
  }

  @Override
  public byte[] getEncoded()
  {
    Asn1Sequence seq = new Asn1Sequence(true);
    seq.add(attributeType);
    seq.add(attributeValues);
    return seq.getEncoded();
  }

  @Override
  public String format(String prefix, boolean first) throws ParseException
  {
    return attributeType.format(prefix, first) + " = " + attributeValues.format(prefix, false);
  }
}
