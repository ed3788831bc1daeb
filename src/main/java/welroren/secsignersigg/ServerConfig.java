package welroren.secsignersigg;

/**
 * The server's development settings: develop.load.resource.from.git.source.folder (true: read
 * templates from the projects' source folders, develop.projects.folder, not from the server jar).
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
}
