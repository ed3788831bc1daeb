/*
 * Ties the generic ResponseReader to Pin rows; createEmptyEntity gives the base class a new, empty
 * Pin on each call.
 */
package welroren.secsignersigg;

import welroren.pintan.bo.Pin;

/** The PIN accounts (table Pin). */
public class PinDao extends ResponseReader<Pin> {

   public PinDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected Pin createEmptyEntity() {
      return new Pin();
   }
}
