/*
 * Turns a Date into a PDF string object holding the text that DateFormatter makes for it.
 */
package welroren.secsignersigg;

import java.util.Date;

/** PDF date strings. */
public final class PdfDate {

   private PdfDate() {
   }

   public static PdfObject fromDate(Date date) {
      return new PdfString(DateFormatter.format(date));
   }
}
