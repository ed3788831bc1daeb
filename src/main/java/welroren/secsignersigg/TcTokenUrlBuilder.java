package welroren.secsignersigg;

/**
 * The URLs of the eID server flow: the TC token URL of a session, and the address that hands it
 * to the eID client on the user's device (TR-03124: http://127.0.0.1:24727/eID-Client, on mobile
 * devices the eid: scheme).
 */
public final class TcTokenUrlBuilder {

   private TcTokenUrlBuilder() {
   }

   /** The TC token URL of the session (marked when the user switched from a desktop). */
   public static String build(String tcTokenBaseUrl, String eidSessionId, boolean switchedFromDesktop) {
      return tcTokenBaseUrl + "/tcToken?sessionId=" + StringHelper.urlEncode(eidSessionId)
            + (switchedFromDesktop ? "&switchedfromdesktop" : "");
   }

   /** The eID client address with the session's TC token URL. */
   public static String build(boolean mobile, String tcTokenBaseUrl, String eidSessionId, boolean switchedFromDesktop) {
      return (mobile ? "eid://127.0.0.1:24727/eID-Client?tcTokenURL=" : "http://127.0.0.1:24727/eID-Client?tcTokenURL=")
            + StringHelper.urlEncode(build(tcTokenBaseUrl, eidSessionId, switchedFromDesktop));
   }
}
