/*
 * Drives the eID identity check. The static helpers start an eID server session and compute its TC
 * token URL. GET reads that session back by eidSessionId and fills result for the page, for status
 * polls or for aborts. createEidSession checks the licence, the redirect path and the org's eID
 * config, consumes one licence unit, and then startSession creates the session and stores the
 * config type and TC token URL on it. serve branches on request parameters: SwitchBackToDesktop,
 * Status and Abort each return early, and otherwise it builds the page data and sets redirectUrl.
 * render picks the HTML pattern by the same parameters.
 */
package welroren.secsignersigg;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import welroren.mobile.bo.EidConfig;

/**
 * REST resource for eID.
 * 
 */
public class EidResource extends AbstractPage {
	/**
	 * Set only by serve's page-building branch, to the URL built from the session's redirect path
	 * and locale, or to an empty string when the session has no redirect path. It is null until
	 * then, and createSessionHandler reads it as it stands.
	 */
	public String redirectUrl;

	@Override
	protected Set<Integer> getAllowedIds() {
		return allowedIds;
	}

	@Override
	protected List<CspDirective> getCspHeaders() {
		final CspBuilder cspb = createCspBuilder();
		cspb.add( "connect-src", "http://127.0.0.1:24727" ); // allow requests to the local client on port 24727
		return cspb.build();
	}

	@Override
	protected List<HttpHeader> getExtraHeaders() {
		// Every response of this resource allows cross-origin reads from any origin.
		return Collections.singletonList(HttpHeader.of("Access-Control-Allow-Origin", "*"));
	}

	@Override
	protected void get(AppContext appContext, Connection con) throws SQLException, DatabaseException, ConflictException {
		// error if eID is not enabled in the licence
		if ( !appContext.getLicence().isEidEnabled() ) {
			Logger.error( "eID is not enabled in your licence file. Please call WelroRen for a licence upgrade." );
			throw new ConflictException("eID not enabled on the server." , 503);
		}
		serve(appContext, con);
	}

	/** GET behind the licence check. */
	void serve(AppContext appContext, Connection con) throws SQLException, DatabaseException, ConflictException {
		// The switch-back mode needs no session and no eidSessionId. ResultMajor defaults to "ok",
		// and ResultMinor is copied even when null.
		if(hasParameter("SwitchBackToDesktop")) {
			String resultMajor = findParameter("ResultMajor");
			if(resultMajor == null)
				resultMajor = "ok";
			
			result.put("resultmajor", resultMajor);
			result.put("resultminor", findParameter("ResultMinor"));
			return;
		}
		
		String sessionId = findParameter("eidSessionId");
		if(sessionId == null) {
			throw new ConflictException("Parameters eidSessionId is not set", 400);
		}
		OnboardingSession session = appContext.getSessionHandler().getSession( sessionId, getOrgId() );
		if ( session == null ) {
			throw new ConflictException( "Session " + sessionId + " does not exist." , 400 );
		}
		// This type check turns a session of the wrong kind into a 400 instead of a
		// ClassCastException at the cast below.
		if ( !( session instanceof EidServerSession ) ) {
			throw new ConflictException( "Session " + sessionId + " is not of type EidServerSession but " + session.getClass(), 400 );
		}
		final EidServerSession eidServerSession = (EidServerSession) session;
		// This is put before the mode branches, so Status, Abort and page responses all carry the
		// active config type.
		result.put("activeeidconfigtype", eidServerSession.getActiveConfigType());
		
		// status request?
		if ( hasParameter("Status" ) ) {
			final String status = eidServerSession.getStatus().toString();
			final boolean switchedToMobile = eidServerSession.isSwitchedToMobile();
			result.put( "status" , status);
			result.put( "switchedtomobile" , switchedToMobile);
			Logger.debug( "The Status of eID Session " + sessionId + " is " + status + ( switchedToMobile ? ". User switched to mobile browser." : ". User didn't switch to mobile browser yet." ) );
			// only respond with redirect if the flow is already completed but not for any other status
			if ( eidServerSession.getStatus() == EidStatus.SUCCESSFUL || eidServerSession.getStatus() == EidStatus.FAILED ) {
				final String redirectUrl = eidServerSession.getRedirectUrl();
				result.put( "redirect", redirectUrl );
				Logger.debug( "Also sending redirect URL " + redirectUrl );
			}
			return;
		}

		// user clicked "abort", so set status to failed
		if ( hasParameter( "Abort" ) ) {
			Logger.debug( "The user clicked on the abort button in the eID wizard." );
			// Abort only changes session state. render still returns the eID page pattern filled
			// with the result gathered so far.
			eidServerSession.setDetail((EidResultDetail) null);
			eidServerSession.setStatus( EidStatus.FAILED );
			eidServerSession.setErrorMessage( "The user aborted the eID process." );
			return;
		}

		final EidConfigService eidConfigService = new EidConfigService( appContext, null );
		final EidConfig eidConfig = eidConfigService.loadConfig( getOrgId(), con );
		// The status is set before the config type is checked, so a session with an unknown type
		// is still left marked as opened.
		eidServerSession.setStatus(EidStatus.USER_OPENED_STARTING_PAGE);

		//--------------------//
		// populate page data //
		//--------------------//
		final boolean switchedFromDesktop = findFlag("switchedfromdesktop"); // resume eID flow after switching from a desktop browser
		if(switchedFromDesktop) {
			eidServerSession.markSwitched();
		}

		// A request carrying switchedfromdesktop is treated as mobile whatever getSessionInfo
		// reports.
		final boolean isMobileBrowser = getSessionInfo().isMobile() || switchedFromDesktop;
		
		// do we have the first activated eID config flow?
		String eidServerUrl;
		
		if (eidServerSession.getActiveConfigType().intValue() == 1) {
			eidServerUrl = EidConfigService.getTcTokenBaseUrl( eidConfig );
			result.put("tctokenurl", TcTokenUrlBuilder.build(isMobileBrowser, eidServerUrl, eidServerSession.getEidSessionId(), switchedFromDesktop) );
		// or are we using the alternative eID flow?
		} else if (eidServerSession.getActiveConfigType().intValue() == 2) {
			eidServerUrl = EidConfigService.getAlternativeTcTokenBaseUrl( eidConfig );
			// Type 2 encodes the desktop switch in the session string: session id S gives
			// "S@switchedfromdesktop" after a switch and "S@" otherwise.
			final String eidSession = eidServerSession.getEidSessionId() + "@" + ( switchedFromDesktop ? "switchedfromdesktop" : "" );
			result.put("tctokenurl", TcTokenUrlFactory.build(eidConfig, eidServerSession.getRequestAttributes(), true, eidSession, eidServerSession.getRequestSource()));
		// ... we should never get here
		} else {
			throw new ConflictException("Active eID Config Type " + eidServerSession.getActiveConfigType().intValue() + " is unknown.", 400);
		}
		result.put("backurl", eidServerSession.getBackUrl() );
		
		result.put("ismobile", isMobileBrowser);
		result.put("de", getLocale().equals("de"));

		// The QR code uses whichever base URL the branch above chose, so type 2 sessions encode
		// the alternative base.
		result.put("qrcode", generateSwitchQrCode( eidServerUrl, eidServerSession.getEidSessionId() ));
		if(eidServerSession.getRedirectPath() != null) {
			this.redirectUrl = AppContext.getInstance().getUrlBuilder(getOrgId()).buildUrl(eidServerSession.getRedirectPath(), getLocale());
		} else {
			this.redirectUrl = "";
		}
		//---------------------//
		// end populating page //
		//---------------------//
	}

	@Override
	protected void post(AppContext appContext, Connection con) throws ConflictException {
		throw createUnsupportedOperation();
	}

	@Override
	protected void delete(AppContext appContext, Connection con) throws ConflictException {
		throw createUnsupportedOperation();
	}

	@Override
	public StringBuilder render() {
		// There are three outputs matching serve's modes: the switch-back pattern, null for
		// Status, and the eID pattern otherwise. Each pattern is filled with result as JSON.
		if(hasParameter("SwitchBackToDesktop")) {
			StringBuilder rep = loadPattern("pattern/pattern_eid_switch_back_to_desktop.html");
			StringUtils.appendValue(rep, toJson(result), true);
			return rep;			
		}
		
		if(hasParameter("Status")) 
			return null;
		
		StringBuilder rep = loadPattern("pattern/pattern_eid.html");
		StringUtils.appendValue(rep, toJson(result), true);
		return rep;
	}

	@Override
	@SuppressWarnings("resource")
	public SessionHandler createSessionHandler(Connection con) {
		// redirectUrl is passed as it stands at call time, so it carries a value only if serve's
		// page branch has already run on this instance.
		return new EidSessionHandler(this, redirectUrl, con);
	}

	/**
	 * Starts an eID identity verification flow for the passed user.
	 * @param redirectPath
	 * 			path appended to the eID server URL, must start with a slash
	 * @param con a connection to the database
	 * @throws ConflictException if eID is not available or the eID server session can't be created
	 */
	@NotNull
	public static EidServerSession createEidSession(@NotNull final BaseBrokerRequestHandler broker,
													@Nullable final String userId,
													@NotNull final EidRequestAttributes requestAttributes,
													@NotNull final String redirectPath,
													@Nullable final String switchPartner,
													@NotNull final Connection con)
			throws ConflictException
	{
		// error if eID is not enabled in the licence
		if ( !AppContext.getInstance().getLicence().isEidEnabled() ) {
			Logger.error( "eID is not enabled in your licence file. Please call WelroRen for a licence upgrade." );
			throw new ConflictException( "eID not enabled on the server." , 503 );
		}

		// The path is appended directly to the TC token base URL in startSession, so it needs its
		// leading slash. A null path is also refused here.
		if (redirectPath == null || !redirectPath.startsWith("/")) {
			throw new ConflictException("RedirectPath must start with a slash", 400 );
		}

		final EidConfigService configService = new EidConfigService(AppContext.getInstance(), null);
		EidConfig eidConfig;
		try {
			eidConfig = configService.loadConfig(broker.getOrgId(), con);
		} catch (DatabaseException | SQLException e) {
			throw new ConflictException("Can't get eID config", 400, e);
		}

		// A null type means the org has no eID config, and it is refused before any licence unit
		// is spent.
		final Long eidConfigType = EidConfigService.getConfigType(eidConfig);

		if ( eidConfigType == null ) {
			throw new ConflictException( "eID config is not set for orgid " + broker.getOrgId(), 400 );
		}
		try {
			// One licence unit is consumed before the session is created. An exhausted counter is
			// reported as 400.
			LicenceCounter.getInstance().consume( 1 );
		} catch ( LicenceExhaustedException le ) {
			throw new ConflictException(	"Licence is exhausted for eID identity verification. Please contact the support to increase your licence limits",
					400, le );
		}
		return startSession(broker, userId, requestAttributes, redirectPath, switchPartner, eidConfig, eidConfigType);
	}

	/** Creates the session behind the licence checks. */
	static EidServerSession startSession(BaseBrokerRequestHandler broker, String userId, EidRequestAttributes requestAttributes,
			String redirectPath, String switchPartner, EidConfig eidConfig, Long eidConfigType) throws ConflictException {
		try {
			// The result is cast to EidServerSession, so createSession must return that type for
			// these arguments.
			final EidServerSession session = (EidServerSession) broker.createSession(null, userId, 21, false);
			session.setRequestAttributes(requestAttributes);
			session.setConfigType(eidConfigType);
			session.setSwitchPartner(switchPartner);
			session.setRedirectPath(redirectPath);

			// For base B and path "/done" the stored TC token URL is "B/done". Type 2 also sets a
			// status message, and any other type leaves the TC token URL unset.
			if (eidConfigType.intValue() == 1 ) {
				session.setTcTokenUrl( EidConfigService.getTcTokenBaseUrl( eidConfig ) + redirectPath );
			}
			else if (eidConfigType.intValue() == 2 ) {
				session.setTcTokenUrl( EidConfigService.getAlternativeTcTokenBaseUrl( eidConfig ) + redirectPath );
				session.setStatusMessage( TcTokenUrlFactory.getStatusMessage() );
			}

			Logger.debug("Started eID server session for the identification flow (" + EidFlowNames.of(eidConfigType.intValue()) + ") of user " + userId +
					". RequestAttributes: " + requestAttributes + ". RedirectURL: " + session.getBackUrl());

			return session;
		}catch (ConflictException other) {
			throw new ConflictException("Can't create eID server session", 500, other);
		}
	}

	public static String getTcTokenUrl(@NotNull EidServerSession eidServerSession, @NotNull Long eidConfigType, @NotNull Connection con) throws ConflictException {
		final EidConfigService configService = new EidConfigService(AppContext.getInstance(), null);
		EidConfig eidConfig;
		try {
			eidConfig = configService.loadConfig(eidServerSession.getOrgId(), con);
		} catch (DatabaseException | SQLException ex) {
			throw new ConflictException("Can't get tcTokenURL for eID flow.", 500, ex);
		}

		// The branch follows the session's active config type. Type 1 builds the URL with its
		// switch flag false. Type 2 passes false and the bare session id, without the "@" suffix
		// that serve adds. Any other type gives 503.
		if (eidServerSession.getActiveConfigType().intValue() == 1) {
			return TcTokenUrlBuilder.build(EidConfigService.getTcTokenBaseUrl(eidConfig), eidServerSession.getEidSessionId(), false);
		} else if (eidServerSession.getActiveConfigType().intValue() == 2 ) {
			final String eidSession = eidServerSession.getEidSessionId();
			return TcTokenUrlFactory.build(eidConfig, eidServerSession.getRequestAttributes(), false, eidSession, eidServerSession.getRequestSource());
		} else {
			throw new ConflictException("Active eID config type is not supported: " + eidServerSession.getActiveConfigType(), 503);
		}
	}

	private static String generateSwitchQrCode(final String tcTokenBaseUrl, final String eidSessionId) throws ConflictException {
		// For base B and session S the encoded link is
		// "B/rest/v2/Eid?eidSessionId=S&switchedfromdesktop#intro", which reopens this resource
		// with the desktop-switch flag set.
		final String switchUrl = tcTokenBaseUrl + "/rest/v2/Eid?" + "eidSessionId" + "=" + eidSessionId + "&" + "switchedfromdesktop" + "#intro";

		Logger.debug( "Generating eID switch to mobile device QR code for " + switchUrl );
		BufferedImage qrCode = QrCodeGenerator.generate( switchUrl );

		try {
			// The QR image is returned as Base64 text of its PNG bytes. Any encoding failure
			// becomes a ConflictException.
			return Base64Util.encode(PngEncoder.encode(qrCode));
		}
		catch (Exception e) {
			Logger.error( "Could not convert QR code to base64." );
			throw new ConflictException( "Failed to create QR code", e );
		}
	}
}
