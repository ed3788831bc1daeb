package welroren.secsignersigg;

/** Where users go after a logout when their identity provider names no logout page: the server's start page. */
public final class LogoutDefaults {

   private LogoutDefaults() {
   }

   public static String getLogoutTarget() {
      return StringUtils.appendPath(AppContext.getInstance().getSetting("server.baseUrl"), "/");
   }
}
