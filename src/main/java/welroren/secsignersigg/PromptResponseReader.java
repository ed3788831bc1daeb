/*
 * ResponseReader specialised for PromptResponse; its only addition is supplying a new, empty
 * PromptResponse as the entity to fill.
 */
package welroren.secsignersigg;

import welroren.ai.bo.PromptResponse;

public class PromptResponseReader extends ResponseReader<PromptResponse> {

   public PromptResponseReader(AppContext appContext, ReaderOptions options) {

      super(appContext, options);
   }

   @Override
   protected PromptResponse createEmptyEntity() {

      return new PromptResponse();
   }
}
