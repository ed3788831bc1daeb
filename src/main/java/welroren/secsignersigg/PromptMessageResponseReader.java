/*
 * Ties the generic ResponseReader to PromptMessage rows; createEmptyEntity gives the base class a
 * new, empty entity on each call.
 */
package welroren.secsignersigg;

import welroren.ai.bo.PromptMessage;

/** Reads and writes PromptMessage rows. */
public class PromptMessageResponseReader extends ResponseReader<PromptMessage> {

   public PromptMessageResponseReader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected PromptMessage createEmptyEntity() {
      return new PromptMessage();
   }
}
