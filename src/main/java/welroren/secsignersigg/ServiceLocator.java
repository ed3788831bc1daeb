/*
 * Holds the program's services for the whole process, reached through getInstance. The config
 * exchange service, profile configuration service and session cache are created once with the
 * single instance and shared by every caller. All other getters build a new service object on each
 * call, so those objects keep nothing between calls.
 */
package welroren.secsignersigg;

/** Finds the program's services. */
public final class ServiceLocator {

   private static final ServiceLocator INSTANCE = new ServiceLocator();

   private final ConfigExchangeService configExchangeService = new ConfigExchangeService();
   /**
    * There is one cache for the whole process: values put in it by one request are seen by every
    * later caller until they expire.
    */
   private final SessionCache sessionCache = new SessionCache();

   private final ProfileConfService profileConfService = new ProfileConfService();

   private ServiceLocator() {
   }

   public static ServiceLocator getInstance() {
      return INSTANCE;
   }

   public ProfileConfService getProfileConfService() {
      return profileConfService;
   }

   public ConfigExchangeService getConfigExchangeService() {
      return configExchangeService;
   }

   public AccessService getAccessService() {
      return new AccessService();
   }

   public PortfolioService getPortfolioService() {
      return new PortfolioService();
   }

   public PfStepService getPfStepService() {
      return new PfStepService();
   }

   public PresetService getPresetService() {
      return new PresetService();
   }

   public ProtConfService getProtConfService() {
      return new ProtConfService();
   }

   public TemplateService getTemplateService() {
      return new TemplateService();
   }

   public ActionCountService getActionCountService() {
      return new ActionCountService();
   }

   public SignerService getSignerService() {
      return new SignerService();
   }

   public SessionCache getSessionCache() {
      return sessionCache;
   }

   public SettingsService getSettingsService() {
      return new SettingsService();
   }
}
