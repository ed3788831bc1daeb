package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/** The program's context: its settings and its database. */
public class AppContext {

   private static volatile AppContext instance;

   private final Properties settings;

   protected AppContext(Properties settings) {
      this.settings = settings;
   }

   /** Creates the program's context from its settings; Server calls this once at start. */
   static synchronized AppContext init(Properties settings) {
      instance = new AppContext(settings);
      return instance;
   }

   public static AppContext getInstance() {
      return instance;
   }

   /** The feature flags (plain settings). */
   public Features getFeatures() {
      return new Features(this);
   }

   public String getSetting(String name) {
      return settings.getProperty(name);
   }

   public Features getFeatureSettings() {
      return getFeatures();
   }

   /** The licence options; all off. */
   public AppSettings getSettings() {
      return new AppSettings();
   }

   /** A new connection to the program's database, without auto-commit. */
   public Connection openConnection() throws SQLException {
      Connection connection = DriverManager.getConnection(getSetting("jdbc.url"),
            getSetting("jdbc.user"), settings.getProperty("jdbc.password", ""));
      connection.setAutoCommit(false);
      return connection;
   }
}
