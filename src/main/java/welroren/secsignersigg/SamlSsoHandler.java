package welroren.secsignersigg;

/**
 * Handles requests from remote SAML service providers in their attempt to log in the user currently logged in to this server.
 */
public class SamlSsoHandler extends SamlBaseHandler {
	protected SamlSsoHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response, Long orgId,
		OnboardingSession currentSession) {
		super(context, request, response, orgId, currentSession);
	}

	@Override
	protected void handle() {
		handleSamlAction(true);
	}
}
