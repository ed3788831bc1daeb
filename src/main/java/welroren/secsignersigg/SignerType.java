package welroren.secsignersigg;

/** The kind of a signer: a user of the organisation, an external signer (e-mail address) or another kind. */
public class SignerType {

   public static final SignerType USER = new SignerType(1);
   public static final SignerType EXTERNAL = new SignerType(2);

   private final int value;

   public SignerType(int value) {
      this.value = value;
   }

   /** USER or EXTERNAL for their values (so that == compares), else a new type; null for null. */
   public static SignerType fromValue(Number value) {
      if (value == null) {
         return null;
      }
      return value.intValue() == USER.value ? USER : value.intValue() == EXTERNAL.value ? EXTERNAL : new SignerType(value.intValue());
   }

   public int getValue() {
      return value;
   }

   public boolean isExternal() {
      return value == EXTERNAL.value;
   }
}
