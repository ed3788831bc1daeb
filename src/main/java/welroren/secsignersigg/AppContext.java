package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** The program's context: its settings and its database. */
public class AppContext {

   private static volatile AppContext instance;

   private final Properties settings;
   private final Map<Long, OrgThemeDao> themes = new ConcurrentHashMap<>();
   private final SessionRegistry sessions = new SessionRegistry();
   private final Database database = new Database(this);
   private final Map<Long, Org> orgs = new ConcurrentHashMap<>();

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

   /** The licence (the licence options; all off). */
   public AppSettings getLicence() {
      return getSettings();
   }

   public AppSettings getLicense() {
      return getSettings();
   }

   /** The URLs of the organisation's pages. */
   public UrlBuilder getUrlBuilder(Long orgId) {
      return new UrlBuilder(orgId);
   }

   /** The database of the name (all names are the program's database). */
   public Database getDatabase(String name) {
      return database;
   }

   public Messages getMessages(Long orgId) {
      return new Messages();
   }

   public void commit(Connection connection) throws SQLException {
      if (connection != null) {
         connection.commit();
      }
   }

   /** Rolls the connection back after the error, which it logs with the message. */
   public void rollback(Connection connection, String message, Exception error) {
      Logger.error(error, message);
      try {
         if (connection != null) {
            connection.rollback();
         }
      } catch (SQLException e) {
         Logger.error(e, "Rollback failed");
      }
   }

   public void close(Connection connection) {
      try {
         if (connection != null) {
            connection.close();
         }
      } catch (SQLException e) {
         Logger.error(e, "Closing a connection failed");
      }
   }

   private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

   /** The program's source of random numbers. */
   public static java.security.SecureRandom getRandom() {
      return RANDOM;
   }

   public SystemSettings getSystemSettings() {
      return new SystemSettings(this);
   }

   public Configuration getConfiguration() {
      return new Configuration(this);
   }

   /** Makes SecSign IDs (with their user and profile). */
   public SecSignIdCreator getSecSignIdCreator() {
      return new SecSignIdCreator(this);
   }

   /** The program's server sessions. */
   public SessionRegistry getSessionHandler() {
      return sessions;
   }

   /** The theme of the organisation. */
   public OrgThemeDao getThemeDao(Long orgId) {
      return themes.computeIfAbsent(orgId, id -> new OrgThemeDao(this, id));
   }

   public String getSetting(String name) {
      return settings.getProperty(name);
   }

   /** The features the server offers (plain settings). */
   public FeatureSettings getFeatures() {
      return new FeatureSettings(this);
   }

   public FeatureSettings getFeatureSettings() {
      return getFeatures();
   }

   /** The licence options; all off. */
   public AppSettings getSettings() {
      return new AppSettings();
   }

   /** Title, subtitle and footer of the PDF documents the server lays out (settings pdf.*). */
   public String getPdfTitle() {
      return getSetting("pdf.title");
   }

   public String getPdfSubtitle() {
      return getSetting("pdf.subtitle");
   }

   public String getPdfFooter() {
      return getSetting("pdf.footer");
   }

   /** The organisation's name, or null when there is no such organisation. */
   public String getOrgShortName(Long orgId, Connection connection) throws SQLException {
      return getOrgName(orgId, connection);
   }

   /** The organisation, as the program holds it (its settings read once). */
   public Org getOrg(Long orgId) {
      return orgs.computeIfAbsent(orgId, Org::new);
   }

   /** The server's settings by topic. */
   public ServerConfig getServerConfig() {
      return new ServerConfig(this);
   }

   public ServerConfig getConfig() {
      return getServerConfig();
   }

   /** The organisation's layout (setting org.<id>.layout.folder). */
   public OrgLayout getOrgLayout(Long orgId) {
      return new OrgLayout(getSetting("org." + orgId + ".layout.folder"));
   }

   /** The organisation's name, or null. */
   public String getOrgName(Long orgId, Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT Name FROM Org WHERE OrgId = ?")) {
         st.setObject(1, orgId);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
         }
      }
   }

   /** A new connection to the program's database, without auto-commit. */
   public Connection openConnection() throws SQLException {
      Connection connection = DriverManager.getConnection(getSetting("jdbc.url"),
            getSetting("jdbc.user"), settings.getProperty("jdbc.password", ""));
      connection.setAutoCommit(false);
      return connection;
   }
}
