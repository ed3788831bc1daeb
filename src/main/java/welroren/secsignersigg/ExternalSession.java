package welroren.secsignersigg;

import java.util.Set;

/** The caller as an external signer: known by the e-mail address, for one portfolio. */
public class ExternalSession extends SessionContext {

   private final String emailAddress;
   private final Long portfolioId;

   public ExternalSession(String emailAddress, Long portfolioId, Long orgId) {
      super(emailAddress, null, orgId, Set.of());
      this.emailAddress = emailAddress;
      this.portfolioId = portfolioId;
   }

   public String getEmailAddress() {
      return emailAddress;
   }

   public Long getPortfolioId() {
      return portfolioId;
   }
}
