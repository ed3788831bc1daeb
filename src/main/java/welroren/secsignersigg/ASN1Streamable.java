package welroren.secsignersigg;

/**
 * Marks an object that writes its own DER encoding (getEncoded / encode / writeTo).
 */
public interface ASN1Streamable
{
}
