package welroren.bo;

/** The types of signature annotation an organisation configures, one annotation each. */
public final class SigAnnotType {

   public static final int SIGNATURE = 1;
   public static final int INITIALS = 2;
   public static final int SEAL = 3;

   public static final int[] ALL_TYPES = { SIGNATURE, INITIALS, SEAL };

   private SigAnnotType() {
   }
}
