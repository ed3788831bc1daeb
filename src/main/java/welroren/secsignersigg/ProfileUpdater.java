package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.user.bo.IdProfile;

/** Changes ID profiles (the same as {@link IdProfileUpdater}). */
public class ProfileUpdater extends IdProfileUpdater {

   public ProfileUpdater(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   /** Sets the profile's values (and its NULL attributes) in the profiles that match; returns their number. */
   public long updateProfile(IdProfile values, IdProfile where, Connection conn) throws DaoException, SQLException {
      return update(values, where, conn);
   }
}
