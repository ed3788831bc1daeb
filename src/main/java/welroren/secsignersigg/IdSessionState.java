package welroren.secsignersigg;

/** The authentication state of an active user: the session that waits for the user, if any. */
public class IdSessionState {

   private final SessionParams openSession;

   IdSessionState(SessionParams openSession) {
      this.openSession = openSession;
   }

   /** The user's pending or fetched authentication session, or null. */
   public SessionParams getOpenSession() {
      return openSession;
   }
}
