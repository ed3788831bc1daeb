package welroren.secsignersigg;

/** The texts of an organisation's pages, by id and language. */
public class Messages {

   public String getText(String id, String language) {
      String text = LocalizationLookup.lookup(id, language, null);
      return text == null ? id : text;
   }
}
