/*
 * A Microsoft certificate template name extension; extId, crit and obj pass unchanged to
 * ValueExtension.
 */
package welroren.secsignersigg;

/**
 * Microsoft certificate template name.
 */
public class MsCertTemplateNameExtension extends ValueExtension
{
  public MsCertTemplateNameExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
