package welroren.secsignersigg;

/** The server settings that outside services are reached through (e.g. the Azure endpoints). */
public class SystemSettings {

   private final AppContext appContext;

   SystemSettings(AppContext appContext) {
      this.appContext = appContext;
   }

   /** The setting, else the default. */
   public String get(String name, String defaultValue) {
      String value = appContext.getSetting(name);
      return value == null ? defaultValue : value;
   }
}
