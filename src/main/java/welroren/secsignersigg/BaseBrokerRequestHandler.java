package welroren.secsignersigg;

import java.util.Locale;

/**
 * The base of the handlers of the identity broker and login calls: the request and its answer,
 * the organisation the call is for, the caller's current session and the server context; it
 * opens server sessions for its flows. A handler's entry point is handle() (process() in one
 * dialect).
 */
public abstract class BaseBrokerRequestHandler {

   private final ServerContext context;
   private final HttpRequestWrapper request;
   private final HttpResponseWrapper response;
   private final Long orgId;
   private OnboardingSession session;

   protected BaseBrokerRequestHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response,
         Long orgId, OnboardingSession currentSession) {
      this.context = context;
      this.request = request;
      this.response = response;
      this.orgId = orgId;
      this.session = currentSession;
   }

   /** Runs the call. */
   protected void handle() {
      process();
   }

   protected void process() {
   }

   public ServerContext getServerContext() {
      return context;
   }

   public HttpRequestWrapper getRequest() {
      return request;
   }

   protected HttpResponseWrapper getResponse() {
      return response;
   }

   /** The organisation the call is for. */
   public Long getOrgId() {
      return orgId;
   }

   /** The language of the caller's pages: "de" when the browser prefers German, else "en". */
   public String getLanguage() {
      String accept = request == null ? null : request.getHeader("Accept-Language");
      return accept != null && accept.trim().toLowerCase(Locale.ROOT).startsWith("de") ? "de" : "en";
   }

   /** The caller's current session, or null. */
   public OnboardingSession getSession() {
      return session;
   }

   public void setSession(OnboardingSession session) {
      this.session = session;
   }

   /** A new server session of the type for the user in the call's organisation, now the current one. */
   public OnboardingSession createSession(OnboardingSession parent, String userName, int type, boolean keep)
         throws ConflictException {
      session = AppContext.getInstance().getSessionHandler().create(type, userName, orgId);
      return session;
   }
}
