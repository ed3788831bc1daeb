package welroren.secsignersigg;

import welroren.mobile.bo.LoginType;

/** The login types table; finders come from ResponseReader (findAll). */
public class LoginTypeDao extends ResponseReader<LoginType> {

   public LoginTypeDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected LoginType createEmptyEntity() {
      return new LoginType();
   }
}
