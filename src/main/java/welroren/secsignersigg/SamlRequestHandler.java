/*
 * Serves SAML requests that reach this server as an identity provider, once the licence allows it.
 * runSamlRequest opens one connection, hands it to processSamlRequest and commits, or rolls back
 * and closes the current session if an exception escapes. An SSO request stores the SAMLRequest
 * and starts a SamlSession before redirecting to the login page. A cancel request cancels the
 * named session, and a metadata request returns metadata for the organisation named in the path.
 * Failures raised as SamlRequestException are logged, turned into error messages and answered
 * through sendError.
 */
package welroren.secsignersigg;

import java.sql.Connection;

/**
 * Handles the various SAML log-in requests.
 */
public class SamlRequestHandler extends BaseBrokerRequestHandler {
	protected SamlRequestHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response,
			Long orgId, OnboardingSession currentSession) {
		super(context, request, response, orgId, currentSession);
	}

	@Override
	protected void handle() {
		handleSamlRequest();
	}

	private final void handleSamlRequest() {
		// Without the licence flag the method returns without writing any response.
		if (!AppContext.getInstance().getLicense().isSamlIdpEnabled()) {
			Logger.error("The ability to provide a SAML IdP is not enabled in the license file.");
			return;
		}
		runSamlRequest();
	}

	/** The SAML request behind its licence check. */
	final void runSamlRequest() {
		// This package-private entry skips the licence check. It owns the connection for the whole
		// request and closes it in the finally block after either a commit or a rollback.
		AppContext context = AppContext.getInstance();
		Connection conn = null;

		try {
			conn = openConnection(context);
			processSamlRequest(conn);

			context.commit(conn);
		} catch (Exception error) {
			context.rollback(conn, "SAML request failed", error);
			// After a rollback, the session returned by getSession() is closed when one exists.
			OnboardingSession oldSession = getSession();
			if (oldSession != null) {
				oldSession.close();
			}
		} finally {
			context.close(conn);
		}
	}

	private final void processSamlRequest(Connection conn) {
		AppContext context = AppContext.getInstance();
		HttpRequestWrapper request = getRequest();

		String authnRequest, relayState, result = null;

		// Only the cancel branch sets session. The catch block uses it to record a failed login
		// and to close it.
		SamlSession session = null;

		try {
			if (action.isSsoRequest()) {
				// Incoming request of a service provider.
				Logger.info("Check for existing (Dashboard)Session");

				if (findSession(getParam(OnboardingSession.SERVER_COOKIE), false) != null) {
					Logger.info("(Dashboard)Session exists, will try SSO");
				}
				// the request waits in its SAML session in either case
				String orgId = getParamValue(new String[] { "org" });
				if (orgId == null) {
					throw new SamlRequestException(
							"Failed to assign SAML request to any organisation on this server. Please check your SAML service provider's configuration!");
				}
				// fails on a non-numeric organisation parameter
				Long.valueOf(orgId);

				// The login request collects the RelayState and the SAMLRequest and stores them
				// with the base URL and the server organisation before any session exists.
				SamlLoginRequest loginRequest = new SamlLoginRequest(context);
				relayState = request.getParameter("RelayState");
				loginRequest.setRelayState(relayState);

				authnRequest = request.getParameter("SAMLRequest");

				// Collect information of the provider etc. and store it.
				loginRequest.storeRequest(authnRequest, request.getBaseUrl(), getServerOrgId(), conn);

				// Both a conflict and any other failure while opening the session are wrapped as
				// SamlRequestException, so the catch block below reports them.
				try {
					Logger.info("Creating a new session with an OpenID connection.");
					// Create the authentication request and redirect the user accordingly.
					((SamlSession) openSession(null, null, 23, true)).startLogin(loginRequest);
				} catch (ConflictException ex) {
					throw new SamlRequestException("SAML Logion Call request failed:" + ex.getMessage(), ex);
				} catch (Exception ex) {
					throw new SamlRequestException("SAML Logion Call request failed:" + ex.getMessage(), ex);
				}

				// The incoming query string is forwarded unchanged to the login path.
				result = "/rest/login/v1/SAML?" + getRequest().getQueryString();
				redirect(result, 303, null);

			} else if (action.isCancelRequest()) {
				// The browser decided to cancel the log-in process
				String sessionId = getParam("secsign-saml-session-id");

				// The cast assumes that any session found under this id is a SamlSession.
				session = (SamlSession) findSession(sessionId, false);

				if (session == null) {
					throw new SamlRequestException("SAML log-in-cancel request did not find the session to cancel.");
				} else {
					// Even after a successful cancel the branch throws, which routes it through
					// the catch block, where the session is closed and an error response is sent.
					session.cancel(context, conn);

					Logger.notice("SAML log-in session of NimbusKey " + session.getSecSignId() + " canceled by the browser.");
					throw new SamlRequestException("SAML log-in request canceled by the browser.");
				}
			} else if (action.isMetadataRequest()) {
				// The path suffix must parse as a long. For example, "SAML_MetaData/42" builds
				// metadata for provider organisation 42, and a non-numeric suffix ends as a
				// SamlRequestException.
				String providerOrgId = action.getPath().substring("SAML_MetaData/".length());

				try {
					result = SamlMetadataBuilder.buildMetadata(Long.parseLong(providerOrgId), getServerOrgId(), conn);
					sendResponse(result);
				} catch (Exception ex) {
					throw new SamlRequestException("Could not generate and return the SAML meta data for the service provider with ID "
							+ providerOrgId + ": " + ex.getMessage(), ex);
				}
			} else {
				String error = "Unknown SAML URL called";
				Logger.error(error + ": " + action);

				throw new SamlRequestException(error);
			}
		} catch (SamlRequestException error) {
			Logger.error(error, "SAML error");
			if (session != null) {
				SessionParams params = session.getSessionParams();
				if (params != null) {
					int type = params.getType();
					// Only session types 1 and 7 record the attempt through recordSession. A
					// missing ID there adds an error message instead of aborting.
					if (type == 1 || type == 7) {
						// login failure
						try {
							getSecSignIdDao().recordSession(params.getSecSignId(), getRequestedName(),
									"SAML", session.getUserId(), conn);
						} catch (SecSignIdNotFoundException sIdError) {
							Logger.error(sIdError);
							addError(ErrorMessages.getMessage(getLanguage(), 50006001,
									new String[] { sIdError.getMessage() }));
						}
					}
				}

				session.close();
			}

			String msg = error.getMessage();

			// A null message still produces an error entry with fixed text, while sendError
			// receives the null message itself.
			if (msg == null) {
				addError(ErrorMessages.getMessage(getLanguage(), 50006001, new String[] { "NullpointerException...." }));
			} else {
				addError(ErrorMessages.getMessage(getLanguage(), 50006001, new String[] { msg }));
			}
			sendError(msg, null, conn);
		}
	}

	/**
	 * Checks whether a SecSign ID with the given name exists.
	 * 
	 * @param secSignId The ID to check for existence.
	 * @param conn A database connection to use.
	 * @return True if an ID with the given name exists, else false.
	 * 
	 * @see welroren.secsignersigg.BaseBrokerRequestHandler#secSignIdExists(java.lang.String, java.sql.Connection)
	 */
	@Override
	protected boolean secSignIdExists(String secSignId, Connection conn) {
		// Any exception during the lookup is logged and treated as nonexistent, so callers get
		// false both for an unknown name and for a failed query.
		try {
			if (getSecSignIdDao().findSecSignId(secSignId, getServerOrgId(), false, conn) == null) {
				return false;
			}
		} catch (Exception ex) {
			Logger.error(ex, "Cannot check if SecSignID '" + secSignId + "' exists in NimbusPKI.");
			return false;
		}
		return true;
	}
}
