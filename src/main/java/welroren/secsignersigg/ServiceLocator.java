package welroren.secsignersigg;

/** Finds the program's services. */
public final class ServiceLocator {

   private static final ServiceLocator INSTANCE = new ServiceLocator();

   private final ConfigExchangeService configExchangeService = new ConfigExchangeService();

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
}
