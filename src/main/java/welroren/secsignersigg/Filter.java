package welroren.secsignersigg;

/*
   Filter ::= CHOICE {
        and             [0] SET SIZE (1..MAX) OF filter Filter,
        or              [1] SET SIZE (1..MAX) OF filter Filter,
        not             [2] Filter,
        equalityMatch   [3] AttributeValueAssertion,
        substrings      [4] SubstringFilter,
        greaterOrEqual  [5] AttributeValueAssertion,
        lessOrEqual     [6] AttributeValueAssertion,
        present         [7] AttributeDescription,
        approxMatch     [8] AttributeValueAssertion,
        extensibleMatch [9] MatchingRuleAssertion,
        ...  }
*/
public abstract class Filter extends LdapFilter {

   /** The filter under its context tag. */
   protected abstract Asn1TaggedObject encode();

   @Override
   public byte[] getEncoded() {
      return encode().getEncoded();
   }

   /** Makes the filter the context tag names. */
   public static Filter parse(Asn1TaggedObject p) throws FilterParseException {
      switch (p.getTagNo()) {
         case 0:
            return new AndFilter(p);
         case 1:
            return new OrFilter(p);
         case 2:
            return new NotFilter(p);
         case 3:
            return new EqualityFilter(p);
         case 4:
            return new SubstringFilter(p);
         case 5:
            return new GreaterOrEqualFilter(p);
         case 6:
            return new LessOrEqualFilter(p);
         case 7:
            return new PresentFilter(p);
         case 8:
            return new ApproxMatchFilter(p);
         case 9:
            return new ExtensibleMatchFilter(p);
         default:
            throw new FilterParseException("Unknown LDAP filter type " + p.getTagNo());
      }
   }
}
