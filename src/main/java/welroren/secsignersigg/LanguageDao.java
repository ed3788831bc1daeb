package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.bo.Language;

/** The languages table; finders come from ResponseReader (findByExample, findAll). */
public class LanguageDao extends ResponseReader<Language> {

   public LanguageDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected Language createEmptyEntity() {
      return new Language();
   }

   /** The name of the language with that id, or null when there is none. */
   public static String getLanguageName(Long languageId) throws SQLException, DatabaseException {
      try (Connection conn = AppContext.getInstance().openConnection()) {
         Language language = DaoFactory.getDao(LanguageDao.class).selectById(languageId, conn);
         return language == null ? null : language.getName();
      }
   }
}
