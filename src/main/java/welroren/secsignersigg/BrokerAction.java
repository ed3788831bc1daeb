package welroren.secsignersigg;

/**
 * The call a broker handler answers, by the path after the server's root, e.g.
 * "SamlIdentityBrokerLogin/Corporate" (the call, then the identity provider's name).
 */
public class BrokerAction {

   private final String path;

   public BrokerAction(String path) {
      this.path = path;
   }

   /** The path, e.g. "SamlIdentityBrokerLogin/Corporate". */
   public String getPath() {
      return path;
   }

   /** The call's name: the path's first segment. */
   public String getName() {
      int slash = path.indexOf('/');
      return slash < 0 ? path : path.substring(0, slash);
   }

   private boolean is(String name) {
      return getName().equals(name);
   }

   public boolean isIdentityBrokerAuthRequest() {
      return is("SamlIdentityBrokerAuthorization");
   }

   public boolean isIdentityBrokerLoginRequest() {
      return is("SamlIdentityBrokerLogin");
   }

   public boolean isIdentityBrokerLogoutRequest() {
      return is("SamlIdentityBrokerLogout");
   }

   public boolean isIdentityBrokerRequest() {
      return isIdentityBrokerAuthRequest() || isIdentityBrokerLoginRequest() || isIdentityBrokerLogoutRequest();
   }

   public boolean isServiceProviderMetadataRequest() {
      return is("SamlServiceProviderMeta");
   }

   /** A service provider's login request to this server as SAML identity provider. */
   public boolean isSsoRequest() {
      return is("SSO");
   }

   /** The browser gives a SAML login up. */
   public boolean isCancelRequest() {
      return is("SAMLCancel");
   }

   /** This server's SAML identity provider metadata for an organisation. */
   public boolean isMetadataRequest() {
      return is("SAML_MetaData");
   }

   public boolean isAuthorizationCall() {
      return is("OpenIDIdentityBrokerAuthorization");
   }

   public boolean isLoginCall() {
      return is("OpenIDIdentityBrokerLogin");
   }

   public boolean isLogoutCall() {
      return is("OpenIDIdentityBrokerLogout");
   }

   /** The user finished the onboarding of a new SecSign ID. */
   public boolean isOnboardingDoneCall() {
      return is("OpenIDIdentityBrokerOnboardingDone");
   }

   /** The user names an existing SecSign ID to link. */
   public boolean isEnrollmentCall() {
      return is("OpenIDIdentityBrokerEnrollment");
   }

   /** The linked SecSign ID authenticated. */
   public boolean isAuthorizeDoneCall() {
      return is("OpenIDIdentityBrokerAuthorizeDone");
   }

   @Override
   public String toString() {
      return path;
   }
}
