package welroren.secsignersigg;

/**
 * A search filter as an ASN.1 value (the Filter CHOICE of RFC 4511); the filters are the
 * subclasses of {@link Filter}.
 */
public abstract class LdapFilter extends Asn1Object {

   public static LdapFilter parse(Asn1TaggedObject p) throws FilterParseException {
      return Filter.parse(p);
   }
}
