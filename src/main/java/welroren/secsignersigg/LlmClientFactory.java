package welroren.secsignersigg;

import welroren.ai.bo.LlmModelType;

/** Creates the client for a provider's API (its model type). */
public final class LlmClientFactory {

   private LlmClientFactory() {
   }

   public static LlmClient createClient(LlmProviderTO provider) {
      switch (LlmModelType.ApiProvider.fromId(provider.getModelType())) {
         case OPENAI:
         default:
            return new LlmClient(provider);
      }
   }
}
