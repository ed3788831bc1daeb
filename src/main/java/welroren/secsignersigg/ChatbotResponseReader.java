/*
 * Binds the generic ResponseReader to Chatbot by supplying the blank Chatbot instance the base
 * reader starts from.
 */
package welroren.secsignersigg;

import welroren.ai.bo.Chatbot;

/** Reads and writes Chatbot rows. */
public class ChatbotResponseReader extends ResponseReader<Chatbot> {

   public ChatbotResponseReader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected Chatbot createEmptyEntity() {
      return new Chatbot();
   }
}
