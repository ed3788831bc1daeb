package welroren.secsignersigg;

/**
 * Root of the ASN.1 values: the type the protocol messages declare for elements read from a
 * sequence. Everything lives in Asn1Object.
 */
public abstract class ASN1Object
{
}
