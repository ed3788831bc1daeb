/*
 * A Netscape comment extension; extId, crit and obj go unchanged to ValueExtension's constructor.
 */
package welroren.secsignersigg;

/**
 * Netscape comment.
 */
public class NetscapeCommentExtension extends ValueExtension
{
  public NetscapeCommentExtension(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
  {
    super(extId, crit, obj);
  }
}
