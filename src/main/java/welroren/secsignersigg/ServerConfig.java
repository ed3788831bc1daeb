package welroren.secsignersigg;

/**
 * The server's settings by topic: development (develop.load.resource.from.git.source.folder, true:
 * read templates from the projects' source folders, develop.projects.folder, not from the server
 * jar) and XS2A (token lifetimes, the WM portal API and its Keycloak).
 */
public class ServerConfig {

   private final AppContext context;

   ServerConfig(AppContext context) {
      this.context = context;
   }

   public boolean isLoadResourceFromGitSourceFolder() {
      return Boolean.parseBoolean(context.getSetting("develop.load.resource.from.git.source.folder"));
   }

   /** The timestamp server for oversignatures (setting tsa.oversignature.url), or null. */
   public String getOversigTimeStampServerUrl() {
      return context.getSetting("tsa.oversignature.url");
   }

   /** The folder holding the projects' sources, ending with a separator. */
   public String getProjectsFolder() {
      String folder = context.getSetting("develop.projects.folder");
      return folder == null ? "" : folder.endsWith("/") ? folder : folder + "/";
   }

   /** Seconds a short term XS2A token (password checked, confirmation not yet started) is valid: xs2a.token.shortterm.lifetime, 300. */
   public long getShortTermTokenLifetime() {
      return seconds("xs2a.token.shortterm.lifetime", 300);
   }

   /** Seconds a PIS access token is valid: xs2a.pis.token.lifetime, 600. */
   public long getPisTokenLifetime() {
      return seconds("xs2a.pis.token.lifetime", 600);
   }

   /** The most seconds an AIS access token is valid: xs2a.ais.maxvalidity, 180 days. */
   public long getAisMaxValidity() {
      return seconds("xs2a.ais.maxvalidity", 180 * 24 * 3600);
   }

   /** The WM portal API's host (and port), which tells joint powers of attorney; null: not asked. */
   public String getWmPortalApiHost() {
      return context.getSetting("xs2a.pis.wmportal.api.host");
   }

   /** The WM portal's Keycloak: token endpoint URL, user, password and client id. */
   public String getKeycloakTokenUrl() {
      return context.getSetting("x2sa.pis.wmportal.api.keycloak.url");
   }

   public String getKeycloakUser() {
      return context.getSetting("x2sa.pis.wmportal.api.keycloak.user");
   }

   public String getKeycloakPassword() {
      return context.getSetting("x2sa.pis.wmportal.api.keycloak.password");
   }

   public String getKeycloakClientId() {
      return context.getSetting("x2sa.pis.wmportal.api.keycloak.clientid");
   }

   private long seconds(String setting, long otherwise) {
      String value = context.getSetting(setting);
      return value == null ? otherwise : Long.parseLong(value.trim());
   }
}
