package welroren.secsignersigg;

/**
 * The session of a user signed in through an external identity provider (type 9: SAML, 7:
 * OpenID Connect), with the provider's name.
 */
public class IdentityBrokerSession extends OnboardingSession {

   private volatile String idpName;

   public IdentityBrokerSession(int type, String userName, Long orgId) {
      super(type, userName, orgId);
   }

   public String getIdpName() {
      return idpName;
   }

   public void setIdpName(String idpName) {
      this.idpName = idpName;
   }
}
