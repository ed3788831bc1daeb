package welroren.secsignersigg;

import welroren.user.bo.IdProfile;

/** Changes ID profiles: update(values, where, connection) sets the values in the matching profiles. */
public class IdProfileUpdater extends ResponseReader<IdProfile> {

   public IdProfileUpdater(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected IdProfile createEmptyEntity() {
      return new IdProfile();
   }
}
