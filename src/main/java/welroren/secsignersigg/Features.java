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

   public boolean isSignaturePortalEnabled() {
      return isOn("signatureportal");
   }

   public boolean isSignaturePortalAddonEnabled() {
      return isOn("signatureportal.addon");
   }

   public boolean isAutomaticSignaturePositionEnabled() {
      return isOn("automaticsignatureposition");
   }

   /** The KI (AI) document classification of the signature portal. */
   public boolean isKiEnabled() {
      return isOn("ki");
   }

   public boolean isArchiveEnabled() {
      return isOn("archive");
   }

   public boolean isSecSignIdPortalEnabled() {
      return isOn("secsignidportal");
   }

   public boolean isCertificateServiceEnabled() {
      return isOn("certificateservice");
   }

   public boolean isSignUpEnabled() {
      return isOn("signup");
   }

   public boolean isAccountServiceEnabled() {
      return isOn("accountservice");
   }

   public boolean isServerEmailEnabled() {
      return isOn("serveremail");
   }
}
