package welroren.secsignersigg;

/** Where a user goes after the login: the server's URL, or a path on it that the call asked for. */
public class LoginTargetStore {

   private final String serverUrl;
   private String target;

   private LoginTargetStore(String serverUrl) {
      this.serverUrl = serverUrl;
   }

   public static LoginTargetStore create(String serverUrl) {
      return new LoginTargetStore(serverUrl);
   }

   /** The path on the server to go to. */
   public void setTarget(String target) {
      this.target = target;
   }

   public String getTargetUrl() {
      return target == null ? serverUrl : StringUtils.appendPath(serverUrl, target);
   }
}
