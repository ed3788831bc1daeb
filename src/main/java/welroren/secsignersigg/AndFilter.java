/*
 * Represents an LDAP AND filter as an ordered collection of child filters. The collection is
 * filled either through addFilter or by parsing a tagged ASN.1 SET, where each element goes to
 * Filter.parse. encode puts the children into a sequence under context tag 0, and toString prints
 * them in prefix form after "&".
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedList;

public class AndFilter extends Filter {

   /**
    * A LinkedList keeps insertion order, which is the order children are encoded and printed.
    */
   private Collection<Filter> filters = new LinkedList<Filter>();

   public AndFilter() {

   }

   public AndFilter(final Asn1TaggedObject p) throws FilterParseException {

      final Asn1Sequence seq;
      try {
         // Each element of the SET must be a tagged filter, and elements are parsed recursively
         // in order.
         seq = (Asn1Sequence) p.getObject(Asn1.SET);
      } catch (ParseException e) {
         throw new FilterParseException(
                 "The sub filters in an LDAP AND-filter cannot be parsed: " + e.getMessage(),
                 e);
      }
      for (int i = 0; i < seq.size(); i++) {
         final Filter subFilter = Filter.parse((Asn1TaggedObject) seq.get(i));
         filters.add(subFilter);
      }
   }

   public void addFilter(Filter filter) {
      filters.add(filter);
   }

   @Override
   protected Asn1TaggedObject encode() {

      final Asn1Sequence seq = new Asn1Sequence(true);

      for (Filter f : filters) {
         seq.add(f);
      }
      // Context tag 0 marks the AND choice; OrFilter uses 1 with the same constructor flags.
      return new Asn1TaggedObject(seq, 0, false, true, true);
   }

   @Override
   public String toString() {

      final StringBuilder sb = new StringBuilder();
      sb.append("(");
      sb.append("& ");
      // Children are written back to back with no separator, so two children print as "(&
      // (a=1)(b=2))".
      if (filters != null) {
         for (final Filter f : filters) {
            sb.append(f.toString());
         }
      }
      sb.append(")");
      return sb.toString();
   }
}
