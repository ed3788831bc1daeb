package welroren.secsignersigg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Parses the dates that requests carry: yyyy-MM-dd, with a time (T or blank, minutes or seconds), or dd.MM.yyyy. */
public final class DateParser {

   private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
         "yyyy-MM-dd", "dd.MM.yyyy" };

   private DateParser() {
   }

   /** The date, or null for null or blank text; text in no known form throws ParseException. */
   public static Date parse(String text) throws ParseException {
      if (text == null || text.isBlank()) {
         return null;
      }
      for (String pattern : PATTERNS) {
         SimpleDateFormat format = new SimpleDateFormat(pattern);
         format.setLenient(false);
         java.text.ParsePosition position = new java.text.ParsePosition(0);
         Date date = format.parse(text.trim(), position);
         if (date != null && position.getIndex() == text.trim().length()) {
            return date;
         }
      }
      throw new ParseException("Unknown date format: " + text, 0);
   }
}
