/*
 * Ties the generic ResponseReader to Prompt rows; createEmptyEntity gives a new, empty Prompt on
 * each call.
 */
package welroren.secsignersigg;

import welroren.ai.bo.Prompt;

/** Reads and writes Prompt rows. */
public class PromptReader extends ResponseReader<Prompt> {

   public PromptReader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected Prompt createEmptyEntity() {
      return new Prompt();
   }
}
