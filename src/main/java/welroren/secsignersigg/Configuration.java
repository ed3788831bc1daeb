package welroren.secsignersigg;

/** How the server works (settings). */
public class Configuration {

   private final AppContext appContext;

   Configuration(AppContext appContext) {
      this.appContext = appContext;
   }

   /** Whether outside calls use the JDK's URL connection (setting http.useJdkUrlConnection) rather than its HTTP client. */
   public boolean isUseJdkUrlConnection() {
      return Boolean.parseBoolean(appContext.getSetting("http.useJdkUrlConnection"));
   }
}
