package welroren.pintan.bo;

/** A request to change the PIN of a PIN account. */
public class ReqChangePin {

   private String newPIN;

   public String getNewPIN() {
      return newPIN;
   }

   public void setNewPIN(String newPIN) {
      this.newPIN = newPIN;
   }
}
