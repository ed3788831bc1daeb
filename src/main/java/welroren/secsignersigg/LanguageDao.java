package welroren.secsignersigg;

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
}
