/*
 * Binds ResponseReader to LlmProvider; createEmptyEntity hands it a fresh, blank LlmProvider each
 * time it is called.
 */
package welroren.secsignersigg;

import welroren.ai.bo.LlmProvider;

/** Reads and writes LlmProvider rows. */
public class LlmProviderResponseReader extends ResponseReader<LlmProvider> {

   public LlmProviderResponseReader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected LlmProvider createEmptyEntity() {
      return new LlmProvider();
   }
}
