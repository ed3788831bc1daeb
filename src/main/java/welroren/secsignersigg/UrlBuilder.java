package welroren.secsignersigg;

/** The URLs of an organisation's pages: its base URL (OrgConfig, else the server's) and a path. */
public class UrlBuilder {

   private final Long orgId;

   UrlBuilder(Long orgId) {
      this.orgId = orgId;
   }

   public String buildUrl(String path, ReaderOptions options) {
      return LoginTextSetter.getBaseUrl(orgId) + path;
   }
}
