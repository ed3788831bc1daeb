package welroren.secsignersigg;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welroren.bo.OrgThemeText;

/** Reads what pages show of an organisation's theme. */
public class ThemeHelper {

   private final Connection connection;

   public ThemeHelper(Connection connection) {
      this.connection = connection;
   }

   /**
    * The theme's links (its texts named link...), by position: name, text and target in the
    * language (English where the language has none).
    */
   public List<Map<String, String>> getThemeLinks(OrgThemeDao theme, String language) {
      List<OrgThemeText> texts = new ArrayList<>();
      for (OrgThemeText text : theme.getTexts(connection).values()) {
         if (text.getName().startsWith("link")) {
            texts.add(text);
         }
      }
      texts.sort(Comparator.comparing(t -> t.getPosition() == null ? Integer.MAX_VALUE : t.getPosition()));
      List<Map<String, String>> links = new ArrayList<>();
      for (OrgThemeText text : texts) {
         Map<String, String> link = new LinkedHashMap<>();
         link.put("name", text.getName());
         link.put("text", text.getValues().getOrDefault(language, text.getValues().get("en")));
         link.put("url", text.getLinks().getOrDefault(language, text.getLinks().get("en")));
         links.add(link);
      }
      return links;
   }
}
