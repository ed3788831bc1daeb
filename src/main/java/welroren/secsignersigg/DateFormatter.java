/*
 * Formats in the default time zone and locale, then reshapes the numeric zone offset into the PDF
 * form.
 */
package welroren.secsignersigg;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats dates as PDF date text, D:YYYYMMDDHHmmSS+HH'mm'. */
public final class DateFormatter {

   private DateFormatter() {
   }

   public static String format(Date date) {
      String s = new SimpleDateFormat("yyyyMMddHHmmssZ").format(date);
      // The first 17 characters are the 14 date digits, the sign and the offset hours; for
      // example, +0530 becomes +05'30'.
      return "D:" + s.substring(0, 17) + "'" + s.substring(17) + "'";
   }
}
