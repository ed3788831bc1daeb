package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** Texts by id and language, read from texts_&lt;language&gt;.properties on the classpath. */
public final class LocalizationLookup {

   private static final Map<String, Properties> TEXTS = new ConcurrentHashMap<>();

   private LocalizationLookup() {
   }

   /**
    * @param language a language code such as "en" or "de-DE"; only its first two letters count
    * @param portfolioId the portfolio the text is for; all portfolios share one text table
    * @return the text, or null when there is none
    */
   public static String lookup(String id, String language, Long portfolioId) {
      if (id == null) {
         return null;
      }
      String lang = language == null || language.length() < 2 ? "en" : language.substring(0, 2).toLowerCase();
      return TEXTS.computeIfAbsent(lang, LocalizationLookup::load).getProperty(id);
   }

   private static Properties load(String lang) {
      Properties texts = new Properties();
      try (InputStream in = LocalizationLookup.class.getResourceAsStream("/texts_" + lang + ".properties")) {
         if (in != null) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
         }
      } catch (IOException e) {
         Logger.error(e, "Cannot read the texts of language " + lang);
      }
      return texts;
   }
}
