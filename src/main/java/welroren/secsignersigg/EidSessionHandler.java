package welroren.secsignersigg;

import java.sql.Connection;

/**
 * Carries the eID page's outcome: where the user goes after the verification, which the page's
 * answer names in its Link header (rel="next").
 */
public class EidSessionHandler implements SessionHandler {

   private final String redirectUrl;

   public EidSessionHandler(EidResource page, String redirectUrl, Connection connection) {
      this.redirectUrl = redirectUrl;
   }

   @Override
   public void prepare(HttpResponseWrapper response) {
      if (redirectUrl != null && !redirectUrl.isEmpty()) {
         response.setHeader("Link", "<" + redirectUrl + ">; rel=\"next\"");
      }
   }

   @Override
   public void close() {
   }
}
