package welroren.pintan.bo;

/** The outcome of creating a PIN account: the account, or why it was not created. */
public class ResCreateAccount {

   private final Pin pin;
   private final String error;

   public ResCreateAccount(Pin pin, String error) {
      this.pin = pin;
      this.error = error;
   }

   public Pin getPin() {
      return pin;
   }

   /** Why the account was not created, or null when it was. */
   public String getError() {
      return error;
   }
}
