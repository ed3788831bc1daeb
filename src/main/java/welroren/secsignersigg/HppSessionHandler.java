package welroren.secsignersigg;

/**
 * The session handler of the hosted pages' (HPP) API pages: their callers sign in with each
 * request, so the answer gets no session and there is nothing to close.
 */
public class HppSessionHandler implements SessionHandler {

   private final AbstractPage page;

   public HppSessionHandler(AbstractPage page) {
      this.page = page;
   }

   @Override
   public void prepare(HttpResponseWrapper response) {
      Logger.debug("HPP request of " + page.getClass().getSimpleName() + " without a session");
   }

   @Override
   public void close() {
   }
}
