package welroren.secsignersigg;

/**
 * The user's data as the app sends it: a nested sequence that the server passes on unchanged.
 */
public class UserData {

   private final Asn1Sequence sequence;

   public UserData(Asn1Sequence sequence) {
      this.sequence = sequence;
   }

   public Asn1Sequence toAsn1() {
      return sequence;
   }
}
