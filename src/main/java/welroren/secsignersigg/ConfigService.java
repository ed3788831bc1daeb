package welroren.secsignersigg;

/** The server's configuration as the services see it: its feature settings. */
@ServiceComponent(server = ServerType.SIGNATURE_PORTAL, scope = ScopeType.STATELESS)
public class ConfigService {

   @Inject
   private AppContext appContext;

   public FeatureSettings getConfig() {
      return appContext.getFeatures();
   }
}
