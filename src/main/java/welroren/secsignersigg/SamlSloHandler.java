package welroren.secsignersigg;

/**
 * Handles requests from remote SAML service providers in their attempt to log out the user from this server.
 */
public class SamlSloHandler extends SamlBaseHandler {
	protected SamlSloHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response, Long orgId,
		OnboardingSession currentSession) {
		super(context, request, response, orgId, currentSession);
	}

	@Override
	protected void handle() {
		handleSamlAction(false);
	}
}
