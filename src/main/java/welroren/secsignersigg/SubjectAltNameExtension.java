package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Subject alternative names (RFC 5280 4.2.1.6), each entry kept and shown as its GeneralName.
 */
public class SubjectAltNameExtension extends ValueExtension
{
  public SubjectAltNameExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj) throws ParseException
  {
    super(extId, crit, obj);
    Asn1Sequence names = new Asn1Sequence(true);
    for (int n = 0; n < ((Asn1Sequence)obj).size(); ++n)
      names.add(new GeneralName((ASN1TaggedObject)((Asn1Sequence)obj).get(n)));
    value = names;
  }
}
