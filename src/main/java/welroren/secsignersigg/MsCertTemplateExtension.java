/*
 * A Microsoft certificate template extension; extId, crit and obj pass unchanged to
 * ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Microsoft certificate template.
 */
public class MsCertTemplateExtension extends ValueExtension
{
  public MsCertTemplateExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
