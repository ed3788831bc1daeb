package welroren.secsignersigg;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.ExtPersonData;

/**
 * REST handler for XS2A two-step authentication. A POST without a path checks the password and
 * returns a short term token bound to a new server session. Calls carrying that token then start
 * or resume AIS and PIS confirmations, poll their state and cancel them. The handler passes
 * results between steps through the inherited fields response, authSessionState and
 * createdAuthSession.
 */
public class Xs2aTwoStepAuthHandler extends RestResourceHandler {

    ////////////////////////////////////////////////////////////////////////////
    // Constructors ////
    ////////////////////////

    /**
     * Initializes a new handler for REST services on the Resource <code>Xs2aTwoStepAuth</code>.
     */
    public Xs2aTwoStepAuthHandler() {
        super();
    }


    ///////////////////////////////////////////////////////////////////////////
    // RestResourceHandler overwritten methods ////
    ///////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    protected Set<Integer> getSupportedStates() {

        // two step authentication rest request has no state - so any state accept
        //
        return allStates;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkState(AppContext ap, Connection con) throws ConflictException {

        // check that path parameters are given
        if (!hasParameters()) {

            // wrong state
            throw invalidPathException();
        }

        // Polling needs its own permission, separate from starting or cancelling.
        if (!isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.getTwoStepAuthenticationState",
                      ap,
                      con))
            throw new ConflictException("User '" + getSessionUser() + "' is not allowed to check state of a two step authentication for XS2A.",
                                        403/*Forbidden*/);

        // check the short term token and session
        Xs2aServerSession session = getShortTermTokenSession(ap, con);

        // check if the path INCLUDES an authentication session id
        SessionParams s = session.getAuthSession();
        if (s == null) throw new ConflictException("Could not find an authentication session for short term token.", 400/*Bad Request*/);

        // check that the id in the path matches the session one from token
        long sid = Long.parseLong(getParameter(0));
        // The path id must be the id of the primary authentication session bound to the token's
        // server session.
        if (s.getId() != sid)
            throw new ConflictException("The authentication session is a wrong id according to the session for the short term token.", 400/*Bad Request*/);

        // get and return state
        if (session.hasAuthSessionList()) {

            // get current authentication session state
            authSessionState = session.getJointSessionState(con);

            // In the list case the joint state is reported. Otherwise querySessionState builds the
            // response and also sets authSessionState, which the checks below read.
            response = new HashMap<String, Object>();
            response.put("authsessionstate", authSessionState);
            response.put("secsignidusername", session.getUserName());

        } else response = querySessionState(sid, session, ap, con);

        // check if we need to generate a long term token for the app
        if (authSessionState == 3) {

            // generate a long term token as accesstoken for response
            String tk = TokenUtil.serialize(session.getTokenPayload(true));

            // check that token generation succeeded
            //   should never happen but better approve than remorse
            try {
                // The long term token is issued only in state 3, from the stored payload.
                if (!TokenUtil.isValid(tk))
                    throw new ConflictException("The generated long term token is not valid.", 500/*Internal Server Error*/);
            } catch (Exception e) {
                throw new ConflictException("The generated long term token is not valid: " + e.getMessage(), 500/*Internal Server Error*/, e);
            }

            // add to response
            response.put("accessToken", tk);
        }

        // if we have a final state we delete the temp array
        if (authSessionState == 3 ||
                    authSessionState == 4)
        {
            // In states 3 and 4 the stored payload is dropped. A later continue call then finds
            // none, and it closes the sessions with 400.
            session.clearTokenPayload();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processTwoStepRequest(AppContext ap, Connection con)
     throws SQLException, DatabaseException, ConflictException
    {
        // check if no path parameters are given
        if (!hasParameters()) {

            // if POST check if allowed to start a two step auth session with given service id
            if (!isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.AIStwoStepAuthentication",
                          ap,
                          con) &&
                    !isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.PIStwoStepAuthentication",
                          ap,
                          con))
                throw new ConflictException("User '" + getSessionUser() + "' is not allowed to start a two step authentication for XS2A.",
                                            403/*Forbidden*/);

            // add default, if pwd is correct
            response.put("pwdcorrect", Boolean.FALSE);

            // get user and password from request
            String pwd = getParameter(new String[]{"password"});    // note: could be null
            // The id is lowercased and trimmed before lookup, so the token claim and the session
            // user always use the lowercased form.
            String sgid = getParameter(new String[]{"secsignid"});  // note: must NOT be null

            // check for null
            if (sgid == null) {
                throw new ConflictException("Cannot start two step authentication. Given secSign ID is null", 400/*Bad Request*/);
            }
            // trim and to lower case
            sgid = sgid.toLowerCase().trim();

            // get id for user name
            SecSignID sid = findUser(sgid, false, ap, con);
            // An unknown id only logs. The response keeps pwdcorrect false without a token, the
            // same answer as a wrong password gives.
            if (sid != null) {

                // try to verify old password
                InetAddress ui = getRequest().getClientAddress();

                // check if old password can be verified for the id
                boolean passes = false;
                try {
                    // pwd may be null here. An unknown id at verification time is logged, and
                    // passes stays false.
                    passes = getAuthService().verifyPassword(sid, pwd, ui, getRequest().getHeader("User-Agent"), false, true, true, true, null, con);
                } catch (UserIdNotFoundException nfe) {
                    Logger.failure(nfe, "Password could not be validated for SecSign ID '" + sid.getUserName() + "'");
                }

                // if old pwd is correct return correct status and a short term token
                if (passes) {

                    // generate a short term authorization token
                    // to be used by the client until he starts the authentication
                    ServerConfig config = ap.getConfig();

                    //
                    // ---------------------------------
                    // generate a short-term access token in form of an OpenID Connect JWT.
                    Logger.info("Generate an OpenID Connect short term token which is valid for " + config.getShortTermTokenLifetime() +
                                     " seconds.");
                    // The short term token's audience is the access token handler. Its lifetime is
                    // given in seconds from the configuration.
                    TokenPayload shortTermTokenPayload =
                            TokenUtil.createPayload(getAudience(Xs2aAccessTokenHandler.class),
                                                                ap,
                                                                config.getShortTermTokenLifetime(),  // short term lifetime (in seconds)
                                                                getClientId());


                    //
                    // -----------------------------
                    // create a new session for the token
                    boolean keepSession = false;
                    // The session is created for the lowercased, trimmed id. The nonce and expiry
                    // checked in getShortTermTokenSession come from this session.
                    Xs2aServerSession session =
                            (Xs2aServerSession)createServerSession(null,
                                                                          sgid, /* username or tantusername */
                                                                          8  /* entity type = Short Term Token */,
                                                                          keepSession);


                    //
                    // ----------------------------
                    // add the user and the 'sessionid' parameter to the JWT to identify the session
                    // in all subsequent requests
                    shortTermTokenPayload.put("secsignid", sgid);
                    // The sessionid claim is how getShortTermTokenSession finds this server
                    // session on every later request.
                    shortTermTokenPayload.put("sessionid", session.getSessionId());


                    //
                    // ------------------------------
                    // save the payload in the server session
                    session.setShortTermPayload(shortTermTokenPayload);

                    // generate the token as JWT format for return
                    String shortTermToken = TokenUtil.serialize(shortTermTokenPayload);

                    // check that token generation succeeded
                    //   should never happen but better approve than remorse
                    try {
                        // A ConflictException thrown inside the try is also caught below. Either
                        // way the client gets a 500.
                        if (!TokenUtil.isValid(shortTermToken))
                            throw new ConflictException("The generated short term token is not valid.", 500/*Internal Server Error*/);
                    } catch (Exception e) {
                        throw new ConflictException("The generated short term token is not valid: " + e.getMessage(), 500/*Internal Server Error*/, e);
                    }

                    // change password status in response
                    response.put("pwdcorrect", passes);

                    // add short term token to response
                    response.put("authorizationToken", shortTermToken);
                }
            } else {

                // log error but do not give feedback
                Logger.warn("No SecSignID with username '" + sgid + "' to verify password for request " + getRequestUrl());
            }

        } else {

            // get and check the short term token and session for url path parameter
            //   the checking also handles the verification of the short term token against the server side session
            //
            if (getParameterCount() == ("cancel".equalsIgnoreCase(getParameter(0)) ? 2 : 1)) {

                // if the path is [serviceId]/ais-consent the Corporate AIS is given
                //
                if ("ais-consent".equalsIgnoreCase(getParameter(0))) {

                    //
                    // AIS CONSENT
                    // If the url path has given one string parameter 'ais-consent' and no subscription id the Corporate AIS is given
                    //
                    response = continueAisConsent(ap, con);

                } else if ("pis-payment".equalsIgnoreCase(getParameter(0))) {

                    //
                    // PIS CONSENT
                    // If the url path has given one string parameter 'pis-payment' and no payment id the Corporate PIS is given
                    //
                    response = continuePisConsent(false, ap, con);

                } else if ("cancel".equalsIgnoreCase(getParameter(0))) {

                    // check if allowed to cancel a two step auth session for given service id
                    if (!isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.cancelTwoStepAuthentication",
                                  ap,
                                  con))
                        throw new ConflictException("User '" + getSessionUser() +
                                                                    "' is not allowed to cancel two step authentication for XS2A.",
                                                    403/*Forbidden*/);

                    // if the path is [serviceId]/cancel/{sessionId} the corresponding session is to cancel
                    Xs2aServerSession session = getShortTermTokenSession(ap, con);

                    // check if the path INCLUDES an authentication session id
                    SessionParams s = session.getAuthSession();
                    if (s == null)
                        throw new ConflictException("Could not find an authentication session for short term token.",
                                                    400/*Bad Request*/);

                    // check that the id in the path matches the session one from token
                    long sid = Long.parseLong(getParameter(1));
                    // The numeric id in the path must equal the id of the session's primary
                    // authentication session.
                    if (s.getId() != sid)
                        throw new ConflictException("The authentication session is a wrong id according to the session for the short term token.",
                                                    400/*Bad Request*/);

                    // cancel the authentication too
                    if (session.hasAuthSessionList()) {

                        // cancel ALL authentications sessions
                        for (SessionParams authSession : session.getAuthSessions()) {
                            // In the list case every session is cancelled, not suspended. The
                            // first failure aborts with 404, and the remaining sessions stay as
                            // they are.
                            try {
                                getAuthService().cancelAuthSession(authSession.getId(), null, "SecSign ID REST", getServerId(), con);
                            } catch (Exception e) {
                                throw new ConflictException("Can't cancel AuthSession " + authSession.getId() + " because it does not exist", 404/*Not Found*/, e);
                            }
                        }

                        // update status of session for respone
                        response = new HashMap<String, Object>();
                        // The cancelled state is reported directly, without asking the service for
                        // the state again.
                        response.put("authsessionstate", 6);
                        response.put("sendredirect", "/rest/v2/Login");

                        // delete array
                        session.clearAuthSessions();

                    } else response = cancelSession(sid, session, ap, con);

                    // delete token payload (json format)
                    session.clearTokenPayload();
                } else {

                    // invalid request
                    throw unknownPathException();
                }
            } else if (getParameterCount() == 2) {

                // get second url path parameter
                String payment = getParameter(0); // should be pis-payment
                // Only the pair pis-payment/delete is accepted with two path segments.
                String action = getParameter(1);  // should be delete

                // if the path is [serviceId]/payment/delete the payment deletion is given
                if ("pis-payment".equalsIgnoreCase(payment) && "delete".equalsIgnoreCase(action)) {

                    //
                    // PIS CONSENT
                    // If the url path has given two string parameter 'pis-payment' and 'delete' and no subscription id the Corporate PIS deletion is given
                    //
                    response = continuePisConsent(true, ap, con);
                } else {

                    // invalid request
                    throw unknownPathException();
                }

            } else {

                // invalid request
                throw invalidPathException();
            }
        }
    }

    /**
     * Starts an AIS consent confirmation on the first call. Later calls with the same short term
     * token reuse the pending authentication session, as long as the request data still matches
     * the stored payload.
     */
    protected Map<String, Object> continueAisConsent(AppContext ap, Connection con)
            throws SQLException, ConflictException
    {
        // check if allowed to start a two step auth session for given service id
        if (!isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.AIStwoStepAuthentication",
                      ap,
                      con))
            throw new ConflictException("User '" + getSessionUser() +
                                                        "' is not allowed to continue two step authentication for AIS in XS2A.",
                                        403/*Forbidden*/);

        // get and check the short term token and session for this message
        Xs2aServerSession session = getShortTermTokenSession(ap, con);

        // check message for AIS CI
        checkAisConsentData();

        // parse json objects for data
        JsonObjectNode jo = getRequest().getJsonBody();
        String tppName = jo.getString("tppName");
        String consentName = jo.getString("tppName");
        // The xs2aResourceId is stored in the token payload and must match on every later call for
        // the same server session.
        String txid = jo.getString("xs2aResourceId");
        int anl = 0;
        List accounts = null;
        try {
            // The accounts list is copied into the token payload and compared on later calls, so a
            // changed account list closes the session.
            accounts = jo.getArray("accounts").toRawList();
            // accounts may be null here. anl is then 0, which keeps the get(0) below from running
            // on null.
            anl = accounts != null ? accounts.size() : 0;
        } catch (JsonTypeException e) {
            throw new ConflictException("Could not parse the account list from request: " + e.getMessage(),
                                        400/*Bad Request*/,
                                        e);
        }

        // get maximum validity from context
        long maxValidity = ap.getConfig().getAisMaxValidity();

        // get valid until date and transforms to normalized epoch time
        long validUntil;
        String validUntilString = jo.getString("validUntil");
        Date validUntilDate;
        try {
            validUntilDate = parseDate(validUntilString);
        } catch (ParseException e) {
            throw new ConflictException("Could not parse validUntil date from request: " + e.getMessage(),
                                        400/*Bad Request*/,
                                        e);
        }
        // This is the number of seconds from now until validUntil. Zero or less means the date is
        // now or already past. The value is then capped by the configured maximum: for example,
        // 7,776,000 s against a maximum of 15,552,000 s keeps 7,776,000 s.
        validUntil = TokenUtil.secondsUntil(validUntilDate);
        if (validUntil < 1) {
            throw new ConflictException("The date " + "validUntil" + " lies in the past: " + validUntilString, 400/*Bad Request*/);
        }

        // use the lower one of the maximum validity and validUntil
        validUntil = Math.min(validUntil, maxValidity);


        // generate short term token payload
        TokenPayload shortTermTokenPayload =
                TokenUtil.createLifetimePayload(getRequestUrl(),
                                                    ap,
                                                    validUntil,  // seconds valid
                                                    true,  // short term tokens
                                                    getClientId());

        // add subject for this token
        shortTermTokenPayload.put("secsignid", session.getUserName());

        // add the grant type for this token
        //
        shortTermTokenPayload.put("xs2aGrantType", "AIS");

        // add the original xs2a resource in the short term token for verification
        shortTermTokenPayload.put("xs2aResourceId", txid);

        // add the list of accounts
        shortTermTokenPayload.put("accounts", accounts);

        // add the personId of user
        shortTermTokenPayload.put("personId", getPersonId(session.getUserName(), ap, con));

        // create some messages for both languages for the authorization message
        AuthMessages authMessages = new AuthMessages();
        Map<String, Object> placeholders = new HashMap<String, Object>();
        placeholders.put("%tppname%", tppName);
        // A single entry "all-accounts" selects the all-accounts text. Any other list is shown
        // item by item.
        if (anl == 1 && "all-accounts".equals(accounts.get(0))) {
            // all accounts access
            authMessages.addMessage(LanguageDao.getLanguageId("en"),
                          formatMessage("50012238", placeholders, "en", false),
                          formatMessage("50012239", placeholders, "en", false));
            authMessages.addMessage(LanguageDao.getLanguageId("de"),
                          formatMessage("50012238", placeholders, "de", false),
                          formatMessage("50012239", placeholders, "de", false));
        } else {

            // account access
            List header = new ArrayList();
            // Each account becomes one item with an empty label column. Elements are expected to
            // be strings.
            for (String a : (List<String>)accounts) header.add(new String[] { "", a });
            authMessages.addMessageWithItems(LanguageDao.getLanguageId("en"),
                          formatMessage("50012238", placeholders, "en", false),
                          formatMessage("50012240", placeholders, "en", false),
                          header);
            authMessages.addMessageWithItems(LanguageDao.getLanguageId("de"),
                          formatMessage("50012238", placeholders, "de", false),
                          formatMessage("50012240", placeholders, "de", false),
                          header);
        }

        // create response with default status ok
        Map<String, Object> res = new HashMap<String, Object>();

        // check if the session already has an authcontext from an earlier call
        if (session.getAuthSession() != null) {

            // if yes than get status of session in authcontext
            SessionParams s = session.getAuthSession();
            // querySessionState is called only for its effect on authSessionState. Its return
            // value is not used here.
            querySessionState(s.getId(), session, ap, con);
            if (authSessionState == 1 || authSessionState == 7) {

                // get the payload for the long term token which is also the persister in payload
                // to be able to compare
                TokenPayload storedPayload = session.getTokenPayload(false);
                if (storedPayload == null) {

                    // cancel this session on error
                    closeAuthSessions(session, ap, con);

                    // throw error for this session
                    throw new ConflictException("Found authentication session in serversession but payload for long term " +
                                                        "token is null. The authentication session will be suspended/canceled.",
                                                400/*Bad Request*/);
                }

                // check if the payloads matches (aud, iss, subject and transactionid must be the same)
                if (!storedPayload.matches(shortTermTokenPayload,
                                             new String[] {
                                                     "aud", "iss", "secsignid", "xs2aGrantType", "xs2aResourceId", "accounts", "personId"
                                             }))
                {

                    // cancel this session on error
                    closeAuthSessions(session, ap, con);

                    // throw error for this session
                    throw new ConflictException("Found a none matching payload in serversession. The authentication session will be suspended/canceled.",
                                                400/*Bad Request*/);
                }

                Logger.info("Found matching token payload in existing serversession with pending/fetched authentication session '" +
                                 s.getId() + "'. Will use authentication session for AIS consent.");

            } else throw new ConflictException("Authentication session inside serversession has state '" + authSessionState + "'", 400/*Bad Request*/);

            // we have a successfull pending session
            addSessionResponse(res, session.getAuthSession());

        } else {

            // create a simple authentication session for a specific user as there is no digest
            // and we need no certificate
            res = startAuthSession(session.getUserName(), tppName, consentName, false, true, authMessages, 0, null, ap, con);
            // startAuthSession reports success through createdAuthSession. A null there, with an
            // exception recorded in res, returns res to the caller unchanged, without a stored
            // session or payload.
            if (createdAuthSession != null) {

                // add session id to path for output
                session.setAuthSession(createdAuthSession);
                try {
                    // The payload is stored only after the authentication session is attached.
                    // Later calls compare against this stored payload.
                    session.storeTokenPayload(shortTermTokenPayload);
                } catch (Exception e1) {
                    throw new ConflictException(e1.getMessage(), 500/*Internal Server Error*/, e1);
                }

                // log
                logSessionStart(tppName, session, ap, con);
            } else {

                // if we saw no exception thrown during session creation we could not create the session without an error
                if (res.get("exception") == null) {
                    throw new ConflictException("Could not create an authentication session for PIS transaction for PSD2/XS2A" +
                                                        " context.",
                                                500/*Internal Server Error*/);
                }
            }
        }

        // return the response to user
        return res;
    }

    /**
     * Starts or resumes a PIS confirmation. With delete set, the deletion texts are used. For a
     * joint power of attorney, one authentication session is created for each other user plus one
     * for the main user, and all of them are stored as a list on the server session.
     */
    protected Map<String, Object> continuePisConsent(boolean delete, AppContext ap, Connection con)
            throws SQLException, ConflictException
    {
        // check if allowed to start a two step auth session for given service id
        if (!isAllowed("welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.PIStwoStepAuthentication",
                      ap,
                      con))
            throw new ConflictException("User '" + getSessionUser() +
                                                        "' is not allowed to continue two step authentication for PIS in XS2A.",
                                        403/*Forbidden*/);

        // get and check the short term token and session for this message
        Xs2aServerSession session = getShortTermTokenSession(ap, con);

        // check message for PIS CI
        checkPisConsentData();

        // get payment details as json objects for data
        JsonObjectNode jo = getRequest().getJsonBody();
        String tppName = jo.getString("tppName");
        String paymentName = jo.getString("tppName");
        String paymentId = jo.getString("xs2aResourceId");
        Xs2aPayment payment;
        AuthMessages authMessages;
        String paymentDetailHash;
        try {
            Map pd = jo.getObject("paymentDetails").toMap();
            Map pr = null;
            if (jo.has("schedulingInformation"))
                pr = jo.getObject("schedulingInformation").toMap();
            payment = new Xs2aPayment(tppName, pd, pr);
            // The messages are built inside the try. Any exception from buildPaymentMessages,
            // including its own ConflictExceptions and a non-numeric amount, ends in the 400
            // below.
            authMessages = buildPaymentMessages(payment, delete);

            // create SHA256 payment body hash for comparing payments
            //
            // put the payment details and scheduling information into a hashmap
            // so only these will be hashed
            Map hmPaymentDetail = new HashMap<>();
            // Only paymentDetails and, when present, schedulingInformation go into the hashed map.
            // Other request fields such as tppName or xs2aResourceId do not change the hash.
            hmPaymentDetail.put("paymentDetails", pd);
            if (pr != null)
                hmPaymentDetail.put("schedulingInformation", pr);

            // Hashing is done with the decimal format '#0.000' but serialiazing is done with auto one '1.00'
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            // The separator is fixed to '.' so the hash does not depend on the server's default
            // locale.
            otherSymbols.setDecimalSeparator('.');
            // Amounts are written with exactly three decimals for hashing. For example, 12.5
            // becomes "12.500" and 0.5 becomes "0.500". Every later call must format the same way,
            // or the stored paymentDetailHash will not match.
            DecimalFormat myFormat = new DecimalFormat("#0.000", otherSymbols);
            Map customTypeMap = new HashMap();
            customTypeMap.put("amount", myFormat);
            // serialize the payment for hashing
            String paymentJson = JsonMapper.toJson(hmPaymentDetail, customTypeMap);
            DigestBuilder sha256 = new DigestBuilder();
            sha256.update(paymentJson.getBytes(StandardCharsets.UTF_8));
            // This is the lowercase hex of a SHA-256 digest, always 64 characters. It is compared
            // as a plain string in the payload match below.
            paymentDetailHash = Hex.encode(sha256.digest()).toLowerCase();
        } catch (Exception e) {
            throw new ConflictException("Could not parse the payment details or scheduling information request: " + e.getMessage(),
                                        400/*Bad Request*/,
                                        e);
        }

        // Check if this is a joint POA which is indicated by a special endpoint in the WM-Portal API
        //
        boolean isJointPoA = false;
        List<SecSignID> jointPoAUsers = null;
        ServerConfig config = ap.getConfig();
        // The person id is read from the server-side user data for the session's user, not from
        // the request body.
        String personId = getPersonId(session.getUserName(), ap, con); // don't rely on PersonId sent by client, maybe manipulated
        String debtorAccountIban = payment.getDebtorAccount();
        // The joint power of attorney lookup runs only when the WM Portal API host is configured.
        // Without it, the payment is treated as a single-user payment and only a warning is
        // logged.
        if (config.getWmPortalApiHost() != null) {
            String wmPortalApiHost = config.getWmPortalApiHost();
            try {
                // Assembly url parts
                if (!wmPortalApiHost.startsWith("https://")) {
                    wmPortalApiHost = "https://" + wmPortalApiHost;
                }
                String apiEndpoint = StringUtils.appendIfMissing(wmPortalApiHost, "/") + "public/api/psd2/v1/powerOfAttorneyUsers";
                // String.valueOf turns a null personId or debtor IBAN into the text "null" before
                // URL encoding, so the query is still sent.
                String apiEndpointWithParameters = apiEndpoint + "?personId=" + URLEncoder.encode(String.valueOf(personId), "UTF-8")
                        + "&accountNumber=" + URLEncoder.encode(String.valueOf(debtorAccountIban), "UTF-8");

                // Build Http request
                String wmPortalApiUser = config.getKeycloakUser();
                String wmPortalApiPwd = config.getKeycloakPassword();
                String wmPortalApiClientid = config.getKeycloakClientId();
                // All three Keycloak settings must be present before an access token is fetched.
                if (wmPortalApiUser == null || wmPortalApiPwd == null || wmPortalApiClientid == null ) {
                    throw new ConflictException("Could not get Keycloak accesstoken for PIS transaction for PSD2/XS2A" +
                                                        " context because the properties are not set: x2sa.pis.wmportal.api.keycloak.user, x2sa.pis.wmportal.api.keycloak.password, x2sa.pis.wmportal.api.keycloak.clientid",
                                                500);
                }
                RestApiClient client = new RestApiClient(ap);
                String accessToken = client.fetchAccessToken(wmPortalApiUser, wmPortalApiPwd, null, wmPortalApiClientid);
                JsonObjectNode ret = client.getJson(apiEndpointWithParameters, null, accessToken, null);

                // jointPoa Flag in return shows whether the given person is poa user for given iban
                if (ret.has("jointPoa") && ret.has("paymentIsAllowed")) {

                    // Check if payment is allowed for the provided person id
                    if (ret.getValue("paymentIsAllowed").getBoolean() == false) {
                        throw new ConflictException("Payment is not allowed (Info-Vollmacht). PersonId " +
                                                            personId + " is not allowed to initiate a payment.",
                                                    400/*Bad Request*/);

                    }

                    // Check if this is a joint POA
                    isJointPoA = ret.getValue("jointPoa").getBoolean();
                    if (isJointPoA) {

                        // Extract for logging of PersonId and return as array
                        List<String> personIds = new LinkedList<String>();
                        // A joint power of attorney without a poaUsers list cannot be resolved to
                        // users and is refused.
                        if (!ret.has("poaUsers")) {
                            Logger.error("Result from WM-Portal API Endpoint does not contain poaUsers key: " + ret);
                            throw new ConflictException("Could not query joint poa exists api for PIS transaction for PSD2/XS2A" +
                                                                " context because it's missing the poaUsers.",
                                                        500);

                        }

                        // Get array with poa users
                        JsonArray poaUsers = ret.getArray("poaUsers");

                        // Loop over persons
                        String persons = "This is a JointPOA with the following additional person ids: ";
                        // Each element's text is taken as a person id. resolveUserIds later maps
                        // these ids to SecSign IDs.
                        for (int i = 0; i < poaUsers.size(); i++) {
                            String p = poaUsers.getScalar(i).getText();
                            personIds.add(p);
                            persons = persons + p + " ";
                        }
                        Logger.debug(persons);

                        // Get ids for each person id given
                        jointPoAUsers = resolveUserIds(personIds, ap, con);
                    }
                } else {
                    Logger.error("Result from WM-Portal API Endpoint does not contain jointPoa and paymentIsAllowed key: " + ret);
                    throw new ConflictException("Could not query WM Portal api for PIS transaction for PSD2/XS2A context.", 500);
                }

            } catch (ConflictException e) {
                throw e;
            } catch (Exception e) {
                throw new ConflictException("Could not query joint poa exists api for PIS transaction for PSD2/XS2A context.",
                                            500/*Internal Server Error*/,
                                            e);
            }
        } else {
            Logger.warn("xs2a.pis.wmportal.api.host property not set! Can't check if this is a joint poa.");
        }

        // generate short term token payload
        TokenPayload shortTermTokenPayload =
                TokenUtil.createPayload(getAudience(Xs2aAccessTokenHandler.class),
                                                    ap,
                                                    config.getPisTokenLifetime(),  // seconds valid
                                                    getClientId());

        // add session id for payment payload
        shortTermTokenPayload.put("secsignid", session.getUserName());

        // add the grant type for this token
        //
        shortTermTokenPayload.put("xs2aGrantType", "PIS");

        // add the original xs2a resource in the short term token for verification on PIS transaction
        shortTermTokenPayload.put("xs2aResourceId", paymentId);

        // add the personId of user
        shortTermTokenPayload.put("personId", getPersonId(session.getUserName(), ap, con));

        // save the paymentDetailHash from before for future checks of needed
        shortTermTokenPayload.put("paymentDetailHash", paymentDetailHash);

        // create response with default status ok
        Map<String, Object> res = new HashMap<String, Object>();

        // Check if the session already has an authcontext from an earlier call
        if (session.getAuthSession() != null) {

            // if yes than get status of session in authcontext
            SessionParams s = session.getAuthSession();
            // For a joint power of attorney, the state is the joint state over all sessions in the
            // list. Otherwise querySessionState is called only for its effect on authSessionState,
            // which is read right after.
            if (isJointPoA) {
                // For joint POA the state is taken from all authentication sessions of the server session
                authSessionState = session.getJointSessionState(con);
                response = new HashMap<String, Object>();
                response.put("authsessionstate", authSessionState);
                response.put("secsignidusername", session.getUserName());

            } else {
                querySessionState(s.getId(), session, ap, con);
            }

            // An existing authentication session is reused only in state 1 or 7. Any other state
            // rejects the call with 400 and leaves the sessions untouched.
            if (authSessionState == 1 || authSessionState == 7) {

                // get the payload for the long term token which is also the persister in payload
                // to be able to compare
                TokenPayload storedPayload = session.getTokenPayload(false);
                if (storedPayload == null) {

                    // cancel this session on error
                    closeAuthSessions(session, ap, con);

                    // throw error for this session
                    throw new ConflictException("Found authentication session in serversession but payload for long term " +
                                                        "token is null. The authentication session will be suspended/canceled.",
                                                400/*Bad Request*/);
                }

                // check if the payloads matches (aud, iss, subject and transactionid must be the same)
                if (!storedPayload.matches(shortTermTokenPayload,
                                             new String[] {
                                                     "aud", "iss", "secsignid", "xs2aGrantType", "xs2aResourceId", "personId", "paymentDetailHash"
                                             }))
                {

                    // cancel this session on error
                    closeAuthSessions(session, ap, con);

                    // throw error for this session
                    throw new ConflictException("Found a none matching payload in serversession. The authentication session will be suspended/canceled.",
                                                400/*Bad Request*/);
                }

                Logger.info("Found matching token payload in existing serversession with pending/fetched authentication session '" +
                                 s.getId() + "'. Will use authentication session for PIS consent.");

            } else throw new ConflictException("Authentication session inside serversession has state '" + authSessionState + "'", 400/*Bad Request*/);

            // we have a successfull pending session
            addSessionResponse(res, session.getAuthSession());

        } else {

            // create a simple authentication session for a specific user as there is no digest
            // and we need no certificate

            // options for the authentication sessions
            boolean iat = false;
            boolean pinconfirm = true;
            List<SecSignID> extraIds = null;

            // In case of joint poa an authentication session is created for every poa user
            if (isJointPoA) {

                // Create a list to track the authsessions of the different ids
                List<SessionParams> poaSessions = new LinkedList<SessionParams>();

                // Skip ids which already have an open session or are locked
                List<SecSignID> shouldSkip = new LinkedList<SecSignID>();
                // Users are skipped when they have no session state (their user status is logged)
                // or when they already have an open session. If the check itself throws, the user
                // is kept and a session is still attempted.
                for (SecSignID j : jointPoAUsers) {
                    try {
                        IdSessionState s = getAuthService().getIdSessionState(j.getUserName(), getClientId(), con);
                        if (s == null) {

                            // check if id locked
                            int state = getAuthService().getUserStatus(j, con);
                            Logger.warn("The SecSign ID " + j.getUserName() + " is not active but has userstatus " + state +
                                             ". Will skip this user as he can't confirm the transaction.");
                            // skip locked users in case of joint POA
                            shouldSkip.add(j);
                            continue;
                        }
                        if (SessionParams.isOpen(s.getOpenSession())) {

                            // skip users with open sessions in case of joint POA
                            Logger.warn("There is already an open session for SecSign ID " + j.getUserName() + " for Service '" +
                                             s.getOpenSession().getServiceName() + "' created on " + s.getOpenSession().getCreationDate() + ". Will skip this user to prevent" +
                                             " frozen state");
                            shouldSkip.add(j);
                        }
                    } catch (Exception e) {
                        Logger.stackTrace(e);
                        Logger.warn("Can't check for open session for SecSign ID " + j.getUserName());
                    }
                }

                if (jointPoAUsers.removeAll(shouldSkip)) {
                    Logger.debug("Removed " + shouldSkip.size() + " SecSign IDs because they already had an open" +
                                     " session or are locked");
                }
                // Skipping can leave nobody to confirm. That case ends with 500 before any
                // authentication session is started.
                if (jointPoAUsers.isEmpty()) {

                    // Something is in an absolute invalid state throw exception
                    throw new ConflictException("There are no further SecSign ID available for authorization." +
                                                        " The process is canceled.",
                                                500);
                }

                // create the auth sessions, first the other users then the main user
                for (SecSignID j : jointPoAUsers) {

                    // A failure for one of the other users does not abort the joint flow. It
                    // throws only when startAuthSession left no exception in its result. Otherwise
                    // it is logged, with error code 2000006 treated as the expected case, and the
                    // loop goes on.
                    Map<String, Object> part = startAuthSession(j.getUserName(), tppName, paymentName, iat, pinconfirm, authMessages, 0, extraIds, ap, con);
                    if (createdAuthSession != null) {

                        poaSessions.add(createdAuthSession);

                    } else {

                        // Could not create session for user
                        if (part.get("exception") == null) {
                            throw new ConflictException("Could not create an authentication session for PIS transaction for PSD2/XS2A" +
                                                                " context.",
                                                        500);
                        } else if (part.get("exception") instanceof ConflictException) {
                            if (((ConflictException)part.get("exception")).getErrorCode() == 2000006) {
                                // This is the expected case, we just have no access to this user because he's frozen
                                Logger.warn("Could not create session for SecSign ID " + j.getUserName() +
                                                 " because it already has a session open. User is frozen");
                            } else {
                                Logger.warn("Could not create session for SecSign ID " + j.getUserName() +
                                                 " because an error happened with statuscode " +
                                                 ((ConflictException)part.get("exception")).getErrorCode());
                            }
                        } else {
                            Logger.failure((Throwable)part.get("exception"), "Could not create session for SecSign ID " + j.getUserName() +
                                                 " because an error happened");
                        }
                    }
                }

                // Create an authsession for main user
                res = startAuthSession(session.getUserName(), tppName, paymentName, iat, pinconfirm, authMessages, 0, extraIds, ap, con);
                // The main user's result map becomes the response. A failure here is handled like
                // the other users' failures: it throws only when no exception was recorded.
                if (createdAuthSession != null) {

                    // Main user is the first entry
                    poaSessions.add(0, createdAuthSession);

                } else {
                    if (res.get("exception") == null) {
                        throw new ConflictException("Could not create an authentication session for PIS transaction for PSD2/XS2A" +
                                                            " context.",
                                                    500);

                    } else if (res.get("exception") instanceof ConflictException) {
                        if (((ConflictException)res.get("exception")).getErrorCode() == 2000006)
                            // This is the expected case, we just have no access to this user because he's frozen
                            Logger.warn("Could not create session for SecSign ID " + session.getUserName() +
                                             " because it already has a session open. User is frozen");
                        else
                            Logger.warn("Could not create session for SecSign ID " + session.getUserName() +
                                             " because an error happened with statuscode " +
                                             ((ConflictException)res.get("exception")).getErrorCode());
                    } else {
                        Logger.failure((Throwable)res.get("exception"),
                                       "Could not create session for SecSign ID " + session.getUserName() +
                                             " because an error happened");
                    }
                }

                // add the created authentication sessions to the server session
                session.setAuthSessionList(poaSessions);

                // and token payload (json format) for future
                try {
                    session.storeTokenPayload(shortTermTokenPayload);
                } catch (Exception e1) {
                    throw new ConflictException(e1.getMessage(), 500/*Internal Server Error*/, e1);
                }

                // log
                logSessionStart(tppName, session, ap, con);
                Logger.debug("Created " + poaSessions.size() + " AuthSessions for JointPOA.");

            } else {

                res = startAuthSession(session.getUserName(), tppName, paymentName, iat, pinconfirm, authMessages, 0, extraIds, ap, con);
                if (createdAuthSession != null) {

                    // add session id to path for output
                    session.setAuthSession(createdAuthSession);

                    // and token payload (json format) for future
                    try {
                        session.storeTokenPayload(shortTermTokenPayload);
                    } catch (Exception e1) {
                        throw new ConflictException(e1.getMessage(), 500/*Internal Server Error*/, e1);
                    }

                    // log
                    logSessionStart(tppName, session, ap, con);
                } else {

                    // if we saw no exception thrown during session creation we could not create the session without an error
                    if (res.get("exception") == null) {
                        throw new ConflictException("Could not create an authentication session for PIS transaction for PSD2/XS2A" +
                                                            " context.",
                                                    500);
                    }
                }
            }
        }

        // return the response to user
        return res;
    }

    /**
     * This resource refuses every denied request with the same exception.
     */
    @Override
    protected void denyRequest(AppContext ap, Connection con) throws ConflictException {

        throw notSupported();
    }


    ////////////////////////////////////////////////////////////////////////////
    // Protected helper ////
    /////////////////////////

    private final String getPersonId(String secsignid, AppContext ap, Connection con)
            throws SQLException, ConflictException
    {
        // Returns null when no data is stored for the user or its content is null. DAO errors
        // become 500.
        UserIdDao dao = new UserIdDao(ap, getDbContext());

        try {
            ExtPersonData pd = dao.getExtPersonData(secsignid, getClientId(), 14L, con);  // subject identifier, note: also called PersonId in PSD2 API

            if (pd != null && pd.getContent() != null) return pd.getContent();
        } catch (DaoException e) {
            throw new ConflictException("Could not get the requested personId: " + e.getMessage(), 500, e);
        }

        return null;
    }

    /**
     * Maps person ids to SecSign IDs. A person id is used only when exactly one id matches it;
     * zero or several matches are logged and skipped. If no id remains, the result is 500, so
     * callers never get an empty list. Lookup errors are wrapped as 500 too.
     */
    private final List<SecSignID> resolveUserIds(List<String> ps, AppContext ap, Connection con)
            throws ConflictException
    {
        // Get ids for each person id
        UserIdDao sgdao = new UserIdDao(ap, getDbContext());
        List<SecSignID> sids = new LinkedList<SecSignID>();
        try {
            for (String personId : ps) {
                SecSignID[] cids = sgdao.findByExtPersonId(personId, getClientId(), con);
                if (cids == null || cids.length != 1) {
                    // Person has no id
                    Logger.warn("Can't find SecSign ID for ExtPersonID " + personId);
                } else sids.add(cids[0]);
            }
        } catch (Exception e) {
            throw new ConflictException("Could not get the requested secsignid: " + e.getMessage(), 500, e);
        }
        if (sids.isEmpty()) {
            throw new ConflictException(
                    "No SecSign IDs could be found for the PersonIds",
                    500);
        }

        return sids;
    }

    /**
     * Resolves the server session behind a short term token. The token comes from the first
     * Authorization header starting with "Bearer", and only if none does, from the
     * authorizationToken parameter. The checks then run in a fixed order: parse, signature and
     * validity, session lookup, session type, active flag, user, nonce and expiry. A parse error,
     * a token this server did not sign, a missing session or an inactive session gives 401
     * without touching anything. Every other
     * failure first suspends the session's authentication sessions, so a token that stops matching
     * cannot be retried against the same pending confirmation.
     */
    private final Xs2aServerSession getShortTermTokenSession(AppContext ap, Connection con)
            throws ConflictException
    {
        // get the bearer token from authorization header or from the parameters
        String token = null;

        // try to find a bearer token in the authorization header
        //
        String[] auths = getRequest().getHeaders("Authorization");
        // Without any Authorization header the request is rejected here, before the parameter
        // fallback below is tried.
        if (null == auths) {

            // no auth header in request
            throw new ConflictException("Cannot start two step authentication. No authorization headers in request.", 400/*Bad Request*/);
        }

        // read the auth header
        for (String s : auths) {
            if (s.startsWith("Bearer")) {

                // Found valid header
                Logger.debug("Found bearer token in 'Authorization' header.");
                // Skips the six letters of "Bearer" plus one separator, and trim drops further
                // blanks. For example, "Bearer  abc" becomes "abc".
                token = s.substring(7).trim();
                break;
            }
        }

        // if no bearer token was found take the token from the parameters
        if (token == null) {
            token = getParameter(new String[]{"authorizationToken"});
        }
        if (token == null) {
            throw new ConflictException("No short term token suplied. Neither as" +
                                                " bearer token in 'Authorization' header nor as parameter.",
                                        400/*Bad Request*/);
        }

        //
        // ----------------------------
        // check and validate the short term token
        Logger.info("Verify short term token and get server session.");

        // take the resulting JWT string and convert it to a JwtClaim
        ParsedToken parsedToken = null;
        try {
            parsedToken = new ParsedToken(token);
        } catch (ParseException e) {

            // parse error -> return status code 401 because of invalid pre-condition
            throw new ConflictException("The short term token is not parsable: " + e.getMessage(), 401, e);
        }

        // Log and reject short term tokens that are not valid
        try {
            if (!TokenUtil.verify(parsedToken)) {
                Logger.error("The short term token is not valid.");

                // cancel all authentication sessions of the server session referenced by the token,
                // if this server signed it (its claims signed again give the same token)
                ServerSession serverSession = token.equals(TokenUtil.serialize(parsedToken.getClaims()))
                        ? findServerSession(parsedToken.getClaim("sessionid"), getServerId()) : null;
                closeAuthSessions(serverSession, ap, con);

                throw new ConflictException("The short term token is not valid", 401/*Unauthorized*/);
            }
        } catch (ParseException e) {

            // throw back an unauthorized status
            throw new ConflictException("The short term token is not valid: " + e.getMessage(), 401/*Unauthorized*/, e);
        }

        //
        // ----------------------
        // get the matching server side session
        ServerSession serverSession = findServerSession(parsedToken.getClaim("sessionid"), getServerId());
        if (serverSession == null) {
            Logger.error("No SecSign ID Session could be found for short term token: " + parsedToken.getPayload());
            throw new ConflictException("No SecSign ID Session could be found for short term token.", 401/*Unauthorized*/);
        }

        // check if type is Xs2aServerSession
        if (!(serverSession instanceof Xs2aServerSession)) {

            // cancel session
            closeAuthSessions(serverSession, ap, con);

            // return error
            throw new ConflictException("The SecSign ID Session is of type '" + serverSession.getClass().getName() +
                                                "' which cannot be used for XS2A authentication.",
                                        401/*Unauthorized*/);
        }

        // check if active
        if (!serverSession.isActive()) {

            // return error
            throw new ConflictException("The SecSign ID Session is not active. Status is '" + serverSession.getStatus() + "'.",
                                        401/*Unauthorized*/);
        }
        Xs2aServerSession session = (Xs2aServerSession)serverSession;

        // To ensure valid access to the authentication session
        // the subject must match
        if (!session.getUserName().equalsIgnoreCase(parsedToken.getClaim("secsignid"))) {
            Logger.error("SecSign ID Session belongs to SecSign ID ' " +
                             session.getUserName() +
                             "' but short term token belongs to '" +
                             parsedToken.getClaim("secsignid") + "'.");

            // cancel session
            closeAuthSessions(serverSession, ap, con);

            // throw back an unauthorized status
            throw new ConflictException("SecSign ID Session belongs to another user than short term token.", 401/*Unauthorized*/);
        }

        // To ensure valid access to the authentication session
        // the nonce in the server side session must be the same as in the short term-token
        if (session.getNonce() == null) {
            // A session without a nonce is refused outright, so the equals call below never runs
            // on null.
            Logger.error("SecSign ID Session has no nonce (" + session.getNonce() + ") than short term token: " + parsedToken.getClaim("nonce"));

            // cancel session
            closeAuthSessions(serverSession, ap, con);

            // throw back an unauthorized status
            throw new ConflictException("SecSign ID Session has no nonce.", 401/*Unauthorized*/);
        } else if (!session.getNonce().equals(parsedToken.getClaim("nonce"))) {
            Logger.error("SecSign ID Session has a different nonce (" + session.getNonce() + ") than short term token: " + parsedToken.getClaim("nonce"));
            // cancel session
            closeAuthSessions(serverSession, ap, con);

            // throw back an unauthorized status
            throw new ConflictException("SecSign ID Session has different nounce than short term token.", 401/*Unauthorized*/);
        }

        // Check if the server side session is expired
        // to return an unauthorized status back to caller
        long exp = session.getExpiry();
        // The expiry is held in epoch seconds, and Date wants milliseconds. For example, 1000
        // seconds becomes 1,000,000 ms. A session whose expiry is reached but not passed still
        // counts as valid.
        Date expiry = new Date(exp * 1000);
        if (expiry.before(new Date())) {
            Logger.error("SecSign ID Session contained short term token is expired (" + expiry + ").");
            closeAuthSessions(serverSession, ap, con);

            // throw back an unauthorized status
            throw new ConflictException("Short term token in session is expired.", 401/*Unauthorized*/);
        }

        // return the session
        return session;
    }


    /**
     * Cancel authentication sessions from supplied serversession object. Removes the data from the serversession
     * afterwards.
     *
     * @param serverSession  The serversession. If supplied object is null or has no authentication session
     *                  nothing will be done.
     */
    private final void closeAuthSessions(ServerSession serverSession, AppContext ap, Connection con) {

        // check if the server session is of type Xs2aServerSession with a list of authentication sessions
        if (serverSession instanceof Xs2aServerSession && ((Xs2aServerSession)serverSession).hasAuthSessionList()) {
            // When a list of authentication sessions exists, it wins over the single session. Each
            // entry is suspended, not cancelled. The first failure ends the loop and is only
            // logged, and finally the list is cleared regardless, so callers can always raise
            // their own error afterwards.
            try {

                // cancel all authentication sessions
                String serviceName = "SecSign ID REST XS2ATwoStepAuth";
                for (SessionParams authSession : ((Xs2aServerSession)serverSession).getAuthSessions()) {
                    getAuthService().suspendAuthSession(authSession.getId(), null, serviceName, getServerId(), con);
                }
            } catch (Exception e) {
                Logger.stackTrace(e);
            } finally {

                serverSession.clearAuthSessions();
            }
        } else if (serverSession != null && serverSession.getAuthSession() != null) {
            long asid = serverSession.getAuthSession().getId();
            try {

                // cancel the authentication session
                String serviceName = "SecSign ID REST XS2ATwoStepAuth";
                getAuthService().suspendAuthSession(asid, null, serviceName, getServerId(), con);

            } catch (Exception e) {
                Logger.stackTrace(e);

            } finally {

                serverSession.clearAuthSessions();
            }
        }
    }


    /**
     * Verification of the consent data request object for AIS, which is turned off.
     *
     * @throws ConflictException if request could not be validated.
     */

    private final void checkAisConsentData() throws ConflictException {
        // This only logs and never throws.
        Logger.info("Verification of AIS consent data is turned off.");
    }

    /**
     * Verification of the consent data request object for PIS, which is turned off.
     *
     * @throws ConflictException if request could not be validated.
     */
    private final void checkPisConsentData() throws ConflictException {
        Logger.info("Verification of PIS consent data is turned off.");
    }

    /**
     * Builds the English and German confirmation texts. More than one payment gives a body plus
     * one item per payment. One payment or none gives a single text, chosen by payment type,
     * execution rule, BIC and delete, with an extra three-row list for recurring payments.
     */
    private final AuthMessages buildPaymentMessages(Xs2aPayment payment, boolean delete)
            throws ConflictException
    {
        //
        // List entries
        int amounts = 0;
        // With delete, only the title resource changes. The body and item texts are chosen below.
        String resourceId = "50012241";  // default for corporate SINGLE
        if (delete) {
            resourceId = "79000010";
        }
        String dueDateId = "50012260";

        // formats
        java.text.NumberFormat nfe = java.text.NumberFormat.getInstance(java.util.Locale.ENGLISH);
        // This gives exactly two decimals in English style, so 1234.5 becomes "1,234.50".
        nfe.setMinimumIntegerDigits(1);
        nfe.setMaximumFractionDigits(2);
        nfe.setMinimumFractionDigits(2);
        // The same rule in German style, so 1234.5 becomes "1.234,50".
        java.text.NumberFormat nfg = java.text.NumberFormat.getInstance(java.util.Locale.GERMAN);
        nfg.setMinimumIntegerDigits(1);
        nfg.setMaximumFractionDigits(2);
        nfg.setMinimumFractionDigits(2);

        // create two step authentication messages
        AuthMessages authMessages = new AuthMessages();

        // add two step authentication message to json object
        int enLanguageId = LanguageDao.getLanguageId("en");
        int deLanguageId = LanguageDao.getLanguageId("de");

        // create some messages for both languages for the authorization message
        Map<String, Object> placeholders = new HashMap<String, Object>();
        placeholders.put("%tppname%", payment.getTppName());
        amounts = payment.getPaymentCount();
        // Only the exact value "ONCE" counts as a one-time payment.
        boolean once = "ONCE".equals(payment.getExecutionRule());
        boolean crossBorder = "CROSS_BORDER".equals(payment.getPaymentType());
        // A blank BIC counts as no BIC.
        boolean bic = StringUtils.hasText(payment.getBic());


        // body and item list entry
        List itemlist_en = new ArrayList();
        List itemlist_de = new ArrayList();
        // Zero payments also fall through to the single-payment branch.
        if (amounts > 1) {

            // MULTIPLE payments
            String body;
            String item;
            // Delete replaces only the body, never the item. For example, cross-border, recurring,
            // no BIC and delete gives body 79000021 with item 79000006.
            if (crossBorder) {
                if (once) {
                    body = "50012248";
                    if (delete)
                        body = "79000022";
                    if (bic)
                        item = "50012250";
                    else
                        item = "79000007";
                } else {
                    body = "50012247";
                    if (delete)
                        body = "79000021";
                    if (bic)
                        item = "50012249";
                    else
                        item = "79000006";
                }
            } else {
                if (once) {
                    body = "50012248";
                    if (delete)
                        body = "79000022";
                    if (bic)
                        item = "50012252";
                    else
                        item = "79000009";
                } else {
                    body = "50012247";
                    if (delete)
                        body = "79000021";
                    if (bic)
                        item = "50012251";
                    else
                        item = "79000008";
                }
            }

            // multiple payments
            int i = 1;
            Iterator it = payment.paymentIterator();
            while (it.hasNext()) {
                Object p = it.next();

                // reject null values
                if (p == null) {
                    throw new ConflictException("A payment object is null in list of payments.",
                                                400/*Bad Request*/);
                }
                // Each payment must be a map. A null or a non-map makes this method throw, and the
                // caller reports it as 400.
                if (!(p instanceof HashMap)) {
                    throw new ConflictException("A payment is not of type JSON object: " + p.getClass().getName(),
                                                400/*Bad Request*/);
                }

                // create message parameters
                Map<String, Object> msgp = new HashMap<String, Object>();
                // Numbering starts at 1 because of the post-increment.
                msgp.put("%idx%", String.valueOf(i++));
                msgp.put("%amount%", Xs2aPayment.amountOf((Map)p));

                // A non-numeric amount throws here, and the caller reports it as 400.
                double amountd = Double.parseDouble(Xs2aPayment.amountOf((Map)p));
                msgp.put("%amount-en%", nfe.format(amountd));
                msgp.put("%amount-de%", nfg.format(amountd));
                msgp.put("%currency%", Xs2aPayment.currencyOf((Map)p));
                msgp.put("%recipient%", Xs2aPayment.recipientOf((Map)p));
                msgp.put("%account%", Xs2aPayment.accountOf((Map)p));
                msgp.put("%bic%", Xs2aPayment.bicOf((Map)p));
                // Every item gets the payment-level date, formatted with each language's own
                // pattern text.
                msgp.put("%date-en%", payment.formatDate(getMessageText(dueDateId, "en")));
                msgp.put("%date-de%", payment.formatDate(getMessageText(dueDateId, "de")));

                itemlist_en.add(new String[] { "", formatMessage(item, msgp, "en", false) });
                itemlist_de.add(new String[] { "", formatMessage(item, msgp, "de", false) });
            }

            // create the two step smss message
            authMessages.addMessageWithItems(enLanguageId,
                          formatMessage(resourceId, placeholders, "en", false),
                          formatMessage(body, placeholders, "en", false),
                          itemlist_en);
            authMessages.addMessageWithItems(deLanguageId,
                          formatMessage(resourceId, placeholders, "de", false),
                          formatMessage(body, placeholders, "de", false),
                          itemlist_de);

        } else {
            // single amount list
            Map<String, String> periodMap = new HashMap<String, String>();
            periodMap.put("WEEKLY", "50012307");
            periodMap.put("EVERYTWOWEEKS", "50012308");
            periodMap.put("EVERYTHREEWEEKS", "50012309");
            periodMap.put("MONTHLY", "50012310");
            periodMap.put("EVERYTWOMONTHS", "50012311");
            periodMap.put("QUARTERLY", "50012312");
            periodMap.put("SEMIANNUAL", "50012313");
            periodMap.put("ANNUAL", "50012314");

            // define resource id from date options
            String pi = null;
            boolean hasFrequency = false;
            // In this branch the recurring texts are the same for cross-border and local payments.
            // Only the once and open texts differ.
            if (crossBorder) {

                // CROSS border payments
                if (payment.hasDateOptions() && payment.getExecutionRule() != null) {

                    // date options available
                    if ("ONCE".equals(payment.getExecutionRule())) {

                        // ONCE - only execution date // note - question is, can a "Einmal" payment has all three dates defined?
                        if (delete) {
                            if (bic)
                                pi = "79000019";
                            else
                                pi = "79000020";
                        } else {
                            if (bic)
                                pi = "50012246";
                            else
                                pi = "79000005";
                        }

                    } else {

                        // RECUCCRING payment
                        if (payment.hasDateOptions() && payment.getExecutionRule() != null) {
                            // This repeats the enclosing condition. Any execution rule other than
                            // ONCE that has date options is therefore handled as recurring.
                            if (delete) {
                                if (bic)
                                    pi = "79000015";
                                else
                                    pi = "79000016";
                            } else {
                                if (bic)
                                    pi = "51012424";
                                else
                                    pi = "79000000";
                            }

                            // set flag for frequency date printout
                            hasFrequency = true;
                        } else {

                            // OPEN payment (this means no date is defined)
                            if (delete) {
                                if (bic)
                                    pi = "79000017";
                                else
                                    pi = "79000018";
                            } else {
                                if (bic)
                                    pi = "50012245";
                                else
                                    pi = "79000004";
                            }
                        }
                    }

                } else {

                    // OPEN payment
                    if (delete) {
                        if (bic)
                            pi = "79000017";
                        else
                            pi = "79000018";
                    } else {
                        if (bic)
                            pi = "50012245";
                        else
                            pi = "79000004";
                    }
                }
            } else {

                // LOCAL payments
                if (payment.hasDateOptions() && payment.getExecutionRule() != null) {

                    // date options available
                    if ("ONCE".equals(payment.getExecutionRule())) {

                        // ONCE - only execution date
                        if (delete) {
                            if (bic)
                                pi = "79000013";
                            else
                                pi = "79000014";
                        } else {
                            if (bic)
                                pi = "50012243";
                            else
                                pi = "79000002";
                        }

                    } else {

                        // RECUCCRING payment
                        if (payment.hasDateOptions() && payment.getExecutionRule() != null) {
                            if (delete) {
                                if (bic)
                                    pi = "79000015";
                                else
                                    pi = "79000016";
                            } else {
                                if (bic)
                                    pi = "51012424";
                                else
                                    pi = "79000000";
                            }

                            // set flag for frequency date printout
                            hasFrequency = true;
                        } else {

                            // OPEN payment (this means no date is defined)
                            if (delete) {
                                if (bic)
                                    pi = "79000011";
                                else
                                    pi = "79000012";
                            } else {
                                if (bic)
                                    pi = "50012242";
                                else
                                    pi = "79000001";
                            }
                        }
                    }

                } else {

                    // OPEN payment
                    if (delete) {
                        if (bic)
                            pi = "79000011";
                        else
                            pi = "79000012";
                    } else {
                        if (bic)
                            pi = "50012242";
                        else
                            pi = "79000001";
                    }
                }
            }

            // set payment details
            placeholders.put("%amount%", payment.getAmount());
            // The raw amount stays in %amount%. Only the -en and -de variants are formatted.
            double amountd = Double.parseDouble(payment.getAmount());
            placeholders.put("%amount-en%", nfe.format(amountd));
            placeholders.put("%amount-de%", nfg.format(amountd));
            placeholders.put("%currency%", StringUtils.nullToEmpty(payment.getCurrency()));
            placeholders.put("%recipient%", StringUtils.nullToEmpty(payment.getRecipient()));
            placeholders.put("%account%", StringUtils.nullToEmpty(payment.getAccount()));
            placeholders.put("%bic%", StringUtils.nullToEmpty(payment.getBic()));
            // %date% carries the payment's own date text. The -en and -de variants are formatted
            // from each language's pattern.
            placeholders.put("%date%", payment.getDate()); // old via payment
            // new via parameter
            placeholders.put("%date-en%", payment.formatDate(getMessageText(dueDateId, "en")));
            placeholders.put("%date-de%", payment.formatDate(getMessageText(dueDateId, "de")));

            // add frequency data
            placeholders.put("%frequency%", StringUtils.nullToEmpty(payment.getFrequency()));
            // A frequency missing from the period map is shown unchanged in both languages.
            // Without any frequency, only %frequency% is set, and it is set to an empty string.
            if (payment.getFrequency() != null) {
                String valueId = periodMap.get(payment.getFrequency());
                if (valueId == null) {
                    Logger.debug("Found frequency value in scheduling information but no pattern in period map for " +
                                     payment.getFrequency());
                    // just add plain value
                    placeholders.put("%frequency-en%", payment.getFrequency());
                    placeholders.put("%frequency-de%", payment.getFrequency());
                } else {
                    placeholders.put("%frequency-en%", getMessageText(valueId, "en"));
                    placeholders.put("%frequency-de%", getMessageText(valueId, "de"));
                }
            }


            // The recurring list has three two-column rows; the first fills only the left column.
            if (hasFrequency) {

                // add list entry for recurring payment
                itemlist_en.add(new String[] { formatMessage("51012425", placeholders, "en", false), "" });
                itemlist_en.add(new String[] {
                        formatMessage("51012426", placeholders, "en", false),
                        formatMessage("51012427", placeholders, "en", false)
                });
                itemlist_en.add(new String[] {
                        formatMessage("51012428", placeholders, "en", false),
                        formatMessage("51012429", placeholders, "en", false)
                });
                itemlist_de.add(new String[] { formatMessage("51012425", placeholders, "de", false), "" });
                itemlist_de.add(new String[] {
                        formatMessage("51012426", placeholders, "de", false),
                        formatMessage("51012427", placeholders, "de", false)
                });
                itemlist_de.add(new String[] {
                        formatMessage("51012428", placeholders, "de", false),
                        formatMessage("51012429", placeholders, "de", false)
                });

                // create the two step smss message
                authMessages.addMessageWithItems(enLanguageId,
                              formatMessage(resourceId, placeholders, "en", false),
                              formatMessage(pi, placeholders, "en", false),
                              itemlist_en);
                authMessages.addMessageWithItems(deLanguageId,
                              formatMessage(resourceId, placeholders, "de", false),
                              formatMessage(pi, placeholders, "de", false),
                              itemlist_de);

            } else {

                // create the two step smss message
                authMessages.addMessage(enLanguageId,
                              formatMessage(resourceId, placeholders, "en", false),
                              formatMessage(pi, placeholders, "en", false));
                authMessages.addMessage(deLanguageId,
                              formatMessage(resourceId, placeholders, "de", false),
                              formatMessage(pi, placeholders, "de", false));
            }

        }

        // return message list
        return authMessages;
    }
}
