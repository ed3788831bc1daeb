package welroren.secsignersigg;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.text.ParseException;
import java.util.function.Supplier;

/**
 * Elliptic curve domain parameters of the eID protocols (BSI TR-03110), one subclass per
 * standardized curve. The curve data comes from the JDK's named curves.
 */
public abstract class DomainParameters
{
  /** The standardized parameter ids 8 to 18 (TR-03110 part 3, A.2.1.1), in id order. */
  private static final Object[][] STANDARDIZED = {
    { 8, (Supplier<DomainParameters>)NistP192Parameters::new },
    { 9, (Supplier<DomainParameters>)BrainpoolP192r1Parameters::new },
    { 10, (Supplier<DomainParameters>)NistP224Parameters::new },
    { 11, (Supplier<DomainParameters>)BrainpoolP224r1Parameters::new },
    { 12, (Supplier<DomainParameters>)NistP256Parameters::new },
    { 13, (Supplier<DomainParameters>)BrainpoolP256r1Parameters::new },
    { 14, (Supplier<DomainParameters>)BrainpoolP320r1Parameters::new },
    { 15, (Supplier<DomainParameters>)NistP384Parameters::new },
    { 16, (Supplier<DomainParameters>)BrainpoolP384r1Parameters::new },
    { 17, (Supplier<DomainParameters>)BrainpoolP512r1Parameters::new },
    { 18, (Supplier<DomainParameters>)NistP521Parameters::new } };

  private final String curveName;
  private final int parameterId;
  private ECParameterSpec spec;

  protected DomainParameters(String curveName, int parameterId)
  {
    this.curveName = curveName;
    this.parameterId = parameterId;
  }

  /**
   * The parameters given as a standardized id (INTEGER), a named curve (OID) or explicit
   * ECParameters (SEQUENCE) that equal one of the standardized curves.
   */
  @SuppressWarnings("unchecked")
  public static DomainParameters fromAsn1(Asn1Object obj) throws ParseException
  {
    for (Object[] entry : STANDARDIZED) {
      DomainParameters params = ((Supplier<DomainParameters>)entry[1]).get();
      if (obj instanceof AsnInteger ? ((AsnInteger)obj).getValue().intValue() == params.parameterId
          : obj instanceof ASN1ObjectIdentifier ? obj.equals(Asn1Parser.parse(params.getEncodedOid()))
          : obj instanceof Asn1Sequence && params.matches((Asn1Sequence)obj))
        return params;
    }
    throw new ParseException("Unsupported domain parameters: " + obj, 0);
  }

  /** True if explicit ECParameters {version, fieldID {prime, p}, curve {a, b}, base, order} are this curve. */
  private boolean matches(Asn1Sequence ec) throws ParseException
  {
    try {
      ECParameterSpec s = getParameterSpec();
      BigInteger p = ((AsnInteger)((Asn1Sequence)ec.get(1)).get(1)).getValue();
      Asn1Sequence curve = (Asn1Sequence)ec.get(2);
      return p.equals(((ECFieldFp)s.getCurve().getField()).getP())
        && new BigInteger(1, curve.get(0).getOctets()).equals(s.getCurve().getA())
        && new BigInteger(1, curve.get(1).getOctets()).equals(s.getCurve().getB())
        && ((AsnInteger)ec.get(4)).getValue().equals(s.getOrder());
    } catch (ClassCastException | IndexOutOfBoundsException | java.io.IOException e) {
      throw new ParseException("Bad ECParameters: " + e, 0);
    }
  }

  private byte[] getEncodedOid() throws ParseException
  {
    try {
      AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
      ap.init(new ECGenParameterSpec(curveName));
      return ap.getEncoded();
    } catch (GeneralSecurityException | java.io.IOException e) {
      throw new ParseException("Unknown curve " + curveName + ": " + e, 0);
    }
  }

  /** The curve as the JDK's parameter spec. */
  public ECParameterSpec getParameterSpec() throws ParseException
  {
    if (spec == null) {
      try {
        AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
        ap.init(new ECGenParameterSpec(curveName));
        spec = ap.getParameterSpec(ECParameterSpec.class);
      } catch (GeneralSecurityException e) {
        throw new ParseException("Unknown curve " + curveName + ": " + e, 0);
      }
    }
    return spec;
  }

  /**
   * Readies the parameters for the key agreement: loads the curve and checks that its base point
   * lies on it (y^2 = x^3 + ax + b mod p).
   */
  public void prepare() throws ParseException
  {
    ECParameterSpec s = getParameterSpec();
    BigInteger p = ((ECFieldFp)s.getCurve().getField()).getP();
    ECPoint g = s.getGenerator();
    BigInteger x = g.getAffineX(), y = g.getAffineY();
    if (!y.modPow(BigInteger.TWO, p).equals(x.pow(3).add(s.getCurve().getA().multiply(x)).add(s.getCurve().getB()).mod(p)))
      throw new ParseException("Base point not on curve " + curveName, 0);
  }

  @Override
  public String toString()
  {
    return curveName;
  }
}
