package welroren.secsignersigg;

/** The server's feature flags: plain settings "feature.&lt;name&gt;" (true/false, off when unset). */
public class Features {

   private final AppContext appContext;

   Features(AppContext appContext) {
      this.appContext = appContext;
   }

   private boolean isOn(String name) {
      return Boolean.parseBoolean(appContext.getSetting("feature." + name));
   }

   public boolean isSecSignIdEnabled() {
      return isOn("secsignid");
   }

   public boolean isTotpEnabled() {
      return isOn("totp");
   }
}
