package welroren.secsignersigg;

/** How the server works. */
public class Configuration {

   Configuration(AppContext appContext) {
   }

   /** Whether outside calls use the JDK's URL connection rather than its HTTP client: they use the HTTP client. */
   public boolean isUseJdkUrlConnection() {
      return false;
   }
}
