package welroren.secsignersigg;

/**
 * Carries a page's outcome on after its handler ran: the dispatcher hands it the answer before
 * it is sent (to add headers such as a session cookie or a redirect) and closes it afterwards.
 */
public interface SessionHandler extends AutoCloseable {

   /** Adds what the session needs to the answer. */
   void prepare(HttpResponseWrapper response);

   @Override
   void close();
}
