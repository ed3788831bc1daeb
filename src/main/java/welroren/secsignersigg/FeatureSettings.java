/*
 * Answers feature switches by reading server settings named "feature." plus a fixed suffix; each
 * public method is a fixed lookup through isOn. Boolean.parseBoolean makes a missing setting, or
 * any value other than "true" with case ignored, read as off.
 */
package welroren.secsignersigg;

/**
 * The features the server offers: plain server settings "feature.<name>" (true or false, off when
 * not set), e.g. feature.signatureportal=true.
 */
public class FeatureSettings {

   private final AppContext context;

   /**
    * Package-private, so instances come from code in this package that holds the AppContext.
    */
   FeatureSettings(AppContext context) {
      this.context = context;
   }

   /**
    * E.g. isOn("totp") reads "feature.totp": "TRUE" gives true, while "yes" or a missing setting
    * gives false.
    */
   private boolean isOn(String name) {
      return Boolean.parseBoolean(context.getSetting("feature." + name));
   }

   public boolean isSignaturePortalEnabled() {
      return isOn("signatureportal");
   }

   /**
    * The add-on has its own key, independent of "feature.signatureportal"; neither check implies
    * the other.
    */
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

   public boolean isSecSignIdEnabled() {
      return isOn("secsignid");
   }

   public boolean isSecSignIdPortalEnabled() {
      return isOn("secsignidportal");
   }

   public boolean isTotpEnabled() {
      return isOn("totp");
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
