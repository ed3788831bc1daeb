package welroren.secsignersigg;

import welroren.mobile.bo.SecSignID;

/** What a session stands for: its kind (1: a login) and the SecSign ID it is about. */
public class SessionParams {

   private final int type;
   private final SecSignID secSignId;

   public SessionParams(int type, SecSignID secSignId) {
      this.type = type;
      this.secSignId = secSignId;
   }

   public int getType() {
      return type;
   }

   public SecSignID getSecSignId() {
      return secSignId;
   }
}
