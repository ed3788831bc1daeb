package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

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

   /** The code (e.g. "en") of the language with that id, or null. */
   public static String getLanguageCode(int languageId) {
      try (Connection conn = AppContext.getInstance().openConnection()) {
         Language language = DaoFactory.getDao(LanguageDao.class).selectById((long) languageId, conn);
         return language == null ? null : language.getCode();
      } catch (SQLException | DatabaseException e) {
         throw new IllegalStateException("Cannot read language " + languageId, e);
      }
   }

   /** The id of the language with that code, or 0 when there is none. */
   public static int getLanguageId(String code) {
      try (Connection conn = AppContext.getInstance().openConnection()) {
         Language example = new Language();
         example.setCode(code);
         List<Language> found = DaoFactory.getDao(LanguageDao.class).selectByExample(example, conn);
         return found.isEmpty() ? 0 : found.get(0).getId().intValue();
      } catch (SQLException e) {
         throw new IllegalStateException("Cannot read language " + code, e);
      }
   }
}
