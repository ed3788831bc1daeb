package welroren.secsignersigg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A payment to confirm for XS2A PIS, from the request's paymentDetails (paymentType such as
 * SINGLE or CROSS_BORDER, debtorAccount, amount, currency, recipient, account, bic, executionDate;
 * a bulk payment lists its payments under "payments") and schedulingInformation (executionRule
 * such as ONCE, frequency such as MONTHLY, executionDate).
 */
public class Xs2aPayment {

   private final String tppName;
   private final Map<String, Object> details;
   private final Map<String, Object> scheduling;

   public Xs2aPayment(String tppName, Map<String, Object> details, Map<String, Object> scheduling) {
      this.tppName = tppName;
      this.details = details;
      this.scheduling = scheduling == null ? Map.of() : scheduling;
   }

   public static String amountOf(Map<?, ?> payment) {
      return text(payment, "amount");
   }

   public static String currencyOf(Map<?, ?> payment) {
      return text(payment, "currency");
   }

   public static String recipientOf(Map<?, ?> payment) {
      return text(payment, "recipient");
   }

   public static String accountOf(Map<?, ?> payment) {
      return text(payment, "account");
   }

   public static String bicOf(Map<?, ?> payment) {
      return text(payment, "bic");
   }

   private static String text(Map<?, ?> map, String key) {
      Object value = map.get(key);
      return value == null ? null : value.toString();
   }

   public String getTppName() {
      return tppName;
   }

   public String getPaymentType() {
      return text(details, "paymentType");
   }

   public String getDebtorAccount() {
      return text(details, "debtorAccount");
   }

   public String getAmount() {
      return amountOf(details);
   }

   public String getCurrency() {
      return currencyOf(details);
   }

   public String getRecipient() {
      return recipientOf(details);
   }

   public String getAccount() {
      return accountOf(details);
   }

   public String getBic() {
      return bicOf(details);
   }

   public String getExecutionRule() {
      return text(scheduling, "executionRule");
   }

   public String getFrequency() {
      return text(scheduling, "frequency");
   }

   /** The execution date (yyyy-MM-dd) of the scheduling information, else of the payment; or null. */
   public String getDate() {
      String date = text(scheduling, "executionDate");
      return date != null ? date : text(details, "executionDate");
   }

   /** Whether the scheduling information gives a date. */
   public boolean hasDateOptions() {
      return scheduling.get("executionDate") != null;
   }

   /** The payments of a bulk payment; 1 for a single one. */
   public int getPaymentCount() {
      return details.get("payments") instanceof List ? ((List<?>) details.get("payments")).size() : 1;
   }

   /** The payments of a bulk payment (none for a single one). */
   public Iterator<?> paymentIterator() {
      return details.get("payments") instanceof List ? ((List<?>) details.get("payments")).iterator()
            : Collections.emptyIterator();
   }

   /** The date in the pattern (SimpleDateFormat); "" without date, the date's text if it is no date. */
   public String formatDate(String pattern) {
      String date = getDate();
      if (date == null) {
         return "";
      }
      try {
         return new SimpleDateFormat(pattern).format(DateParser.parse(date));
      } catch (ParseException | IllegalArgumentException e) {
         return date;
      }
   }
}
