/*
 * Represents the basic constraints extension: whether the subject is a CA and an optional path
 * length limit. The building constructor encodes these as a sequence marked critical, and the
 * parsing constructor reads them back by position.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Defines whether the certificate belongs to a CA and the maximum allowed
 * path length.
 */
public class BasicConstraints extends CertExtension
{
  private boolean ca;
  private Integer pathLenConstraint;

  public BasicConstraints(final boolean ca, final Integer pathLenConstraint)
  {
    this.ca = ca;
    this.pathLenConstraint = pathLenConstraint;

    final Asn1Sequence seq = new Asn1Sequence(true);
    // The CA flag is only written when true, so a non-CA value is an empty sequence unless a path
    // length is given.
    if (ca)
    {
      seq.add(Asn1Boolean.getInstance(true));
    }
    if (null != pathLenConstraint)
    {
      seq.add(new AsnInteger(BigInteger.valueOf(pathLenConstraint)));
    }

    this.extensionId = ASN1ObjectIdentifier.getInstance(
        ASN1ObjectIdentifier.BASIC_CONSTRAINTS);
    this.critical = true;
    this.value = seq;
  }

  public BasicConstraints(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue) throws ParseException
  {
    extensionId = id;
    this.critical = critical;
    this.value = extensionValue;
    Asn1Sequence seq = (Asn1Sequence) extensionValue;
    int pos = 0;
    // The boolean is optional, so pos advances only when element 0 is one. For [TRUE, 2], ca is
    // true and the limit is 2; for [2], ca stays false and the limit is 2.
    if (seq.size() > pos)
    {
      Asn1Object obj = seq.get(pos);
      if (obj instanceof Asn1Boolean)
      {
        ca = ((Asn1Boolean)obj).getValue();
        ++pos;
      }
    }
    if (seq.size() > pos)
    {
      int len = ((AsnInteger)
          seq.get(pos)).getValue().intValue();
      // Rejects a negative limit read from the integer element.
      if (0 > len)
      {
        throw new ParseException("max path len must not be negative", 0);
      }

      pathLenConstraint = len;
    }
  }

  /**
   * @return the ca
   */
  public boolean isCa()
  {
    return ca;
  }

  /**
   * @return the path length constraint
   */
  public Integer getPathLenConstraint()
  {
    return pathLenConstraint;
  }

  @Override
  public String toIndentedString(String indent, boolean start)
  {
    StringBuilder str = new StringBuilder();
    // Ignores indent and begin and returns a single line; the path length is appended as given,
    // including null.
    str.append("Certificate ");
    if (ca)
    {
      str.append("belongs to a CA. Maximum allowed path length = ");
      str.append(pathLenConstraint);
    }
    else
    {
      str.append("does not belong to a CA.");
    }

    return str.toString();
  }
}
