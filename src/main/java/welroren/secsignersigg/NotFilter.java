/*
 * Negation filter wrapping a single child filter. The child is given directly or parsed from the
 * tagged object's inner tagged filter through Filter.parse. encode tags the child with context tag
 * 2, and toString prints it after "!".
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class NotFilter extends Filter {

   private Filter subFilter;

   public NotFilter(Filter child) {

      this.subFilter = child;
   }

   public NotFilter(final Asn1TaggedObject p) throws FilterParseException {


      final Asn1TaggedObject subFilterTag;
      try {
         // No universal type is requested here, unlike the AND and OR parsers, because the content
         // is itself a tagged filter rather than a SET.
         subFilterTag = (Asn1TaggedObject) p.getObject();
      } catch (ParseException e) {
         throw new FilterParseException(
                 "The sub filters in an LDAP NOT-filter cannot be parsed: " + e.getMessage(),
                 e);
      }
      subFilter = Filter.parse(subFilterTag);
   }

   @Override
   protected Asn1TaggedObject encode() {

      return new Asn1TaggedObject(subFilter, 2, false, true, false);
   }

   @Override
   public String toString() {

      final StringBuilder sb = new StringBuilder();
      sb.append("(");
      sb.append("! ");
      sb.append(subFilter.toString());
      sb.append(")");
      return sb.toString();
   }
}
