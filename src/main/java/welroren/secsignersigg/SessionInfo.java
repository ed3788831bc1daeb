package welroren.secsignersigg;

import java.util.Locale;

/** What the request tells about the caller's browser. */
public class SessionInfo {

   private final String userAgent;

   public SessionInfo(String userAgent) {
      this.userAgent = userAgent == null ? "" : userAgent.toLowerCase(Locale.ROOT);
   }

   /** Whether the browser runs on a phone or tablet. */
   public boolean isMobile() {
      return userAgent.contains("mobile") || userAgent.contains("android") || userAgent.contains("iphone")
            || userAgent.contains("ipad");
   }
}
