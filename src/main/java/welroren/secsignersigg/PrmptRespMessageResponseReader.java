/*
 * Ties the generic ResponseReader to PrmptRespMessage rows; createEmptyEntity gives the base class
 * a new, empty entity on each call.
 */
package welroren.secsignersigg;

import welroren.ai.bo.PrmptRespMessage;

/** Reads and writes PrmptRespMessage rows. */
public class PrmptRespMessageResponseReader extends ResponseReader<PrmptRespMessage> {

   public PrmptRespMessageResponseReader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected PrmptRespMessage createEmptyEntity() {
      return new PrmptRespMessage();
   }
}
