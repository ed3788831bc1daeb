package welroren.secsignersigg;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import welroren.mobile.bo.StripeConfig;

/**
 * Calls the Stripe API of an organisation's account (its StripeConfig row, else its tenant's) through
 * RestApiClient.
 */
public final class StripeClient {

   private StripeClient() {
   }

   /**
    * One page (up to 100) of the invoices created from begin up to end, after the invoice
    * startingAfter (null: from the newest), only paid ones if paidOnly: Stripe's list object.
    */
   public static JsonObjectNode fetchInvoices(Date begin, Date end, String startingAfter, boolean paidOnly, Long orgId)
         throws IOException {
      StripeConfig config = loadConfig(orgId);
      String query = "limit=100&created[gte]=" + begin.getTime() / 1000 + "&created[lte]=" + end.getTime() / 1000
            + (paidOnly ? "&status=paid" : "") + (startingAfter != null ? "&starting_after=" + startingAfter : "");
      try {
         return new RestApiClient(AppContext.getInstance()).getJson(config.getApiUrl() + "/v1/invoices?"
               + query.replace("[", "%5B").replace("]", "%5D"), null, config.getSecretKey(), null);
      } catch (JsonParseException e) {
         throw new IOException("Stripe answered no JSON", e);
      } catch (GeneralSecurityException e) {
         throw new IOException("Cannot set up the HTTPS trust", e);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new IOException("Interrupted", e);
      }
   }

   /** The organisation's Stripe settings or those it inherits from its tenant (StripeSettingsConfig). */
   private static StripeConfig loadConfig(Long orgId) throws IOException {
      try (Connection conn = AppContext.getInstance().openConnection()) {
         StripeConfig found = new StripeSettingsConfig().createRepository(orgId, conn).findFirst(new StripeConfig());
         if (found == null || found.getApiUrl() == null) {
            throw new IOException("Org " + orgId + " has no Stripe settings");
         }
         return found;
      } catch (SQLException | RepositoryException e) {
         throw new IOException("Cannot read the Stripe settings of org " + orgId, e);
      }
   }
}
