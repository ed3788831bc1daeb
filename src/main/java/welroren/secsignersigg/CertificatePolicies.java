/*
 * Parses the certificate policies extension, recording only whether any policy entry carries the
 * anyPolicy identifier and keeping the raw sequence for printing.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class CertificatePolicies extends CertExtension
{
  private Asn1Sequence policies;
  private boolean anyPolicy;

  public CertificatePolicies(ASN1ObjectIdentifier id, boolean critical,
      Asn1Object extensionValue)
  {
    this.extensionId = id;
    this.critical = critical;
    this.value = extensionValue;

    policies = (Asn1Sequence)extensionValue;
    for (int i = 0; i < policies.size(); ++i)
    {
      Asn1Sequence policyinformation = (Asn1Sequence)
          policies.get(i);
      ASN1ObjectIdentifier policyIdentifier = (ASN1ObjectIdentifier)
          policyinformation.get(0);
      // OR-accumulates, so one matching entry among several sets the flag and later entries cannot
      // clear it.
      anyPolicy |= policyIdentifier.matches(
          ASN1ObjectIdentifier.ANY_POLICY);
      // Qualifiers are optional; when present, each is cast to a sequence, so a qualifier of
      // another type fails with a ClassCastException.
      if (policyinformation.size() > 1)
      {
        Asn1Sequence seq = (Asn1Sequence)
            policyinformation.get(1);
        for (int j = 0; j < seq.size(); ++j)
        {
          Asn1Sequence policyqualifierinfo = (Asn1Sequence)
              seq.get(j);
          // the qualifier id is read but not evaluated
          policyqualifierinfo.get(0);
        }
      }
    }
  }

  /**
   * @return the anyPolicy
   */
  public boolean isAnyPolicy()
  {
    return anyPolicy;
  }

  @Override
  public String toIndentedString(String indent, boolean begin)
      throws ParseException
  {
    // Prints the parsed policy sequence as it stands rather than the derived flag.
    return policies.toIndentedString(indent, begin);
  }
}
