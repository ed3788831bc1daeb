package welroren.secsignersigg;

import java.text.MessageFormat;

/** The error texts by id (texts_&lt;language&gt;.properties), with their {0}... parameters filled. */
public final class ErrorMessages {

   private ErrorMessages() {
   }

   /** The English text with its parameter. */
   public static String getMessage(int id, String parameter) {
      return getMessage("en", id, new String[] { parameter });
   }

   public static String getMessage(String language, int id, String[] parameters) {
      String text = LocalizationLookup.lookup(String.valueOf(id), language, null);
      return text == null ? "Error " + id : MessageFormat.format(text.replace("'", "''"), (Object[]) parameters);
   }

   /** The English text without parameters. */
   public static String getDefaultText(int id) {
      return getMessage("en", id, new String[0]);
   }

   /** The texts of the language (its code). */
   public static String getBundle(String language) {
      return language;
   }

   public static String getText(String bundle, int id) {
      return getMessage(bundle, id, new String[0]);
   }

   public static String getTextWithParameter(String bundle, int id, String parameter) {
      return getMessage(bundle, id, new String[] { parameter });
   }

   public static String formatText(String language, int id, String[] parameters) {
      return getMessage(language, id, parameters);
   }
}
