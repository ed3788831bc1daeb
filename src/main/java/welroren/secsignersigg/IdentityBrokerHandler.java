/*
 * Runs this server as a SAML service provider toward external identity providers. It builds
 * authentication requests, consumes their responses to log users in, handles logout and publishes
 * service-provider metadata. handle() dispatches on the action, and broker calls pass a licence
 * check before runIdentityBrokerCall opens one connection, passes it through
 * processIdentityBrokerRequest and then commits or rolls back. The auth, login and logout branches
 * resolve the provider named in the URL path through IdentityProviderLookup. The login branch
 * verifies the response, matches it to a pending request, finds or creates the local ID, opens a
 * session and redirects.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import welroren.mobile.bo.GenericUserGroup;
import welroren.mobile.bo.SamlAttrSource;
import welroren.mobile.bo.SamlAutoGroup;
import welroren.mobile.bo.SamlIdentityProv;
import welroren.mobile.bo.SecSignID;
import welroren.mobile.bo.SecSignIDUse;
import welroren.user.bo.UserStatus;

/**
 * Handles all Identity Broker calls
 */
public class IdentityBrokerHandler extends BaseBrokerRequestHandler {

    protected IdentityBrokerHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response,
                                    Long orgId, OnboardingSession currentSession) {
        super(context, request, response, orgId, currentSession);
    }

    @Override
    protected void handle() {
        // Requests that are neither broker calls nor metadata requests fall through without any
        // response from this handler.
        if (action.isIdentityBrokerRequest()) {
            handleIdentityBrokerCall();
        } else if (action.isServiceProviderMetadataRequest()) {
            handleSamlMetadataRequest();
        }
    }

    private final void handleIdentityBrokerCall() {
        // Only broker calls are licence-gated; the metadata request is served without this check,
        // and a missing licence returns without writing any response.
        if (!AppContext.getInstance().getLicense().isSamlIdentityBrokerEnabled()) {
            Logger.error("Using a SAML IdP is not enabled in the license file.");
            return;
        }
        runIdentityBrokerCall();
    }

    /** The identity broker call behind its licence check. */
    final void runIdentityBrokerCall() {
        // This package-private entry skips the licence check. The connection is opened once and
        // every database write below receives it, so ID creation, external names, status, groups
        // and login history share this commit or rollback.
        AppContext context = AppContext.getInstance();
        Connection conn = null;

        try {
            conn = openConnection(context);
            processIdentityBrokerRequest(conn);

            // Branches that call sendError and then return normally still reach this commit; only
            // a thrown exception causes a rollback.
            context.commit(conn);
        } catch (Exception error) {
            context.rollback(conn, "SAML Identity Broker request failed", error);
            // An error page is sent only when nothing has been answered yet. If a redirect or
            // error already went out before the failure, only the rollback happens.
            if (!isAnswered()) {
                sendError(null, error, conn);
            }
        } finally {
            context.close(conn);
        }
    }

    private final void handleSamlMetadataRequest() {
        Long tmpOrgId = getOrgId();
        AppContext context = AppContext.getInstance();
        // The substring drops as many characters as the prefix has, so a path
        // "SamlServiceProviderMeta/corp" yields the provider name "corp".
        String samlProviderName = getAction().getPath().substring("SamlServiceProviderMeta/".length());

        try {
            // open a PKI database connection
            SecPkiConnection secPkiConnection = context.getDatabase("secpkidb").open();

            // Here the lookup gets the PKI connection wrapper, whereas the broker branches pass
            // the plain JDBC connection.
            IdentityProviderLookup identityProviderLookup = new IdentityProviderLookup(tmpOrgId, secPkiConnection, samlProviderName);
            Logger.info("SAML SP Meta Request for the IDP '" + samlProviderName + "'.");

            // An unknown provider is answered as a client error (400). Failures while building the
            // metadata are answered as 500 in the catch blocks below.
            if (identityProviderLookup.getIdentityProvider() == null) {
                String message = "No SAML IDP '" + samlProviderName + "' found.";
                Logger.warn(message);
                sendResponse(buildErrorResponse(400, message));
                return;
            }

            SamlIdentityProv identityProvider = identityProviderLookup.getIdentityProvider();
            String metadataOrgUrl = getSecSignIdDao().buildMetadataUrl(tmpOrgId, getLanguage(), secPkiConnection);

            // The metadata combines the organisation base URL, the provider record, the
            // organisation's metadata URL and the organisation name, which is read over the JDBC
            // connection inside secPkiConnection.
            sendResponse(SpMetadataBuilder.build(LoginTextSetter.getBaseUrl(tmpOrgId),
                    identityProvider, metadataOrgUrl, context.getOrgName(tmpOrgId, secPkiConnection.getConnection())).toXml());
        } catch (SamlRequestException | ParseException e) {
            Logger.error(e.getClass() + " on sending SAML SP Meta Data for IDP " + samlProviderName);
            sendResponse(buildErrorResponse(500, e.getClass() + " for identityProvider"));
        } catch (NullPointerException e) {
            Logger.error("NullPointerException on get SAML SP Meta Data for IDP " + samlProviderName);
            sendResponse(buildErrorResponse(500, "NullPointerException for identityProvider"));
        } catch (SQLException e) {
            Logger.error("SQLException on get SAML SP Meta Data for IDP " + samlProviderName);
            sendResponse(buildErrorResponse(500, "SQLException for identityProvider"));
        }
    }

    private final void processIdentityBrokerRequest(Connection conn) throws SamlException {
        Long tmpOrgId = getOrgId();
        AppContext context = AppContext.getInstance();
        HttpRequestWrapper request = getRequest();

        String redirectUrl, serviceUrl;

        String postLoginUrl = request.getStringParam("secsign-target-path");
        // redirectBaseUrl is reused later by the test-login branch to build the redirect to the
        // provider's admin resource.
        String redirectBaseUrl = LoginTextSetter.getBaseUrl(tmpOrgId);
        boolean isPostLoginUrlEnabled = true;

        // if no post login url is set, no redirection needed
        if (postLoginUrl == null || postLoginUrl.equals(" ") || postLoginUrl.equals("/")) {
            isPostLoginUrlEnabled = false;
        } else {
            Logger.info("Process SAML Identity Broker Call for post login url '" + postLoginUrl + "'");
        }

        if (isPostLoginUrlEnabled) {
            redirectUrl = redirectBaseUrl + postLoginUrl;
        } else {
            redirectUrl = redirectBaseUrl;
        }

        // The auth branch resolves the provider from the path after
        // "SamlIdentityBrokerAuthorization/", builds a SAML authentication request for it and
        // sends the browser to the provider.
        if (action.isIdentityBrokerAuthRequest()) {
            String samlProviderName = action.getPath().substring("SamlIdentityBrokerAuthorization/".length());
            Logger.info("SAML Auth Request with the IDP '" + samlProviderName + "'.");

            IdentityProviderLookup identityProviderLookup =
                    new IdentityProviderLookup(tmpOrgId, conn, samlProviderName);

            if (identityProviderLookup.getIdentityProvider() == null) {
                String message = "No SAML IDP '" + samlProviderName + "' found.";
                Logger.warn(message);
                // sendError followed by return ends the branch normally, so no SAML request is
                // built and the transaction still commits.
                sendError(message, null, conn);
                return;
            }

            boolean isTestLogin = false;
            // Only the value "true", in any letter case, enables the test flag, because
            // Boolean.parseBoolean returns false for anything else, null included.
            String testLoginParam = getParamValue(new String[] { "testlogin" });

            if (Boolean.parseBoolean(testLoginParam)) {
                isTestLogin = true;
                Logger.info("This is a SAML test login");
            }

            getSession();
            String onboardingTarget = getParam("secsign-server-login-onboarding");
            // Check if an onboarding session id was passed in parameter
            LoginOnboardingState onboardingState = findSession(onboardingTarget, LoginOnboardingState.class);
            // The relay state stays null unless the onboarding parameter names an existing
            // LoginOnboardingState. The login branch later strips the "losp_" prefix again to find
            // that same state.
            String relayState = null;
            if (onboardingState != null) {
                // fake prefix to distinguish it from other targets ...
                relayState = "losp_" + onboardingTarget;
            }

            try {
                // Create the SAML 2.0 authentication request and redirect the user accordingly.
                SamlRequestBuilder samlRequestData = SamlRedirectUrlBuilder.buildSamlRequest(
                        identityProviderLookup.getIdentityProvider(),
                        tmpOrgId);

                // The provider's service URL and name go into the redirect together with the built
                // request, the relay state and the test flag. The login branch takes the test flag
                // from the matching pending request rather than from a request parameter.
                serviceUrl = identityProviderLookup.getIdentityProvider().getServiceUrl();
                String idpName = identityProviderLookup.getIdentityProvider().getName();

                redirectUrl = SamlRedirectUrlBuilder.createSamlRedirectUrl(
                        samlRequestData,
                        relayState,
                        tmpOrgId,
                        serviceUrl,
                        idpName,
                        isTestLogin,
                        null);
            } catch (IOException | SamlRequestException e) {
                Logger.error(e);
                // IO and request-building failures become a SamlException with code 6, which
                // runIdentityBrokerCall turns into a rollback and, if nothing was answered yet, an
                // error page.
                throw new SamlException("SAML Identity Broker '" + samlProviderName +
                        "' Login Call encountered an problem while generating a SAML Request. " + e.getMessage(),
                        6);
            }

            // A 303 status makes the browser follow the provider URL with a GET.
            redirect(redirectUrl, 303, null);
        } else if (action.isIdentityBrokerLoginRequest()) {
            // Get the SAML response from the parameter.
            String samlResponse = request.getParameter("SAMLResponse");
            // The provider comes from the path after "SamlIdentityBrokerLogin/", while the
            // response itself comes from the SAMLResponse parameter read above.
            String samlProviderName = action.getPath().substring("SamlIdentityBrokerLogin/".length());
            Logger.info("SAML Login Request with the IDP '" + samlProviderName + "'.");

            IdentityProviderLookup identityProviderLookup = new IdentityProviderLookup(tmpOrgId, conn, samlProviderName);
            // The provider check runs before the missing-response check. An unknown provider
            // therefore gets sendError and a committed transaction, while a missing response
            // throws code 7 and rolls back.
            if (identityProviderLookup.getIdentityProvider() == null) {
                String message = "No SAML IDP '" + samlProviderName + "' found.";
                Logger.warn(message);
                sendError(message, null, conn);
                return;
            }

            // In case the SAML response is missing, simply abort.
            if (samlResponse == null) {
                // return error due to unsuccessful login
                Logger.error("SAML Identity Broker Login Call encountered an error. The received SAML response is empty. Abort Login call");
                throw new SamlException("SAML Response is not valid", 7);
            }

            // Signing certificates come from the provider's metadata URL when one is set. Without
            // a URL they stay null and are passed to SamlResponse as null.
            List signingCertificates = null;
            if (identityProviderLookup.getIdentityProvider().getMetadataUrl() != null &&
                    !identityProviderLookup.getIdentityProvider().getMetadataUrl().isEmpty()) {
                try {
                    // A failed fetch aborts the login with code 6 instead of continuing without
                    // certificates.
                    signingCertificates = SamlMetadataFetcher.fetch(identityProviderLookup.getIdentityProvider().getMetadataUrl()).getCertificates();
                } catch (Exception e) {
                    Logger.error(e);
                    Logger.error("Can't get SAML Metadata from URL " + identityProviderLookup.getIdentityProvider().getMetadataUrl() +
                            " for SAML IdP " + identityProviderLookup.getIdentityProvider().getName() +
                            " with OrgId " + identityProviderLookup.getIdentityProvider().getOrgId() +
                            ". The signer of the signature of the SAML response can't be verified.");
                    throw new SamlException("Can't get the SAML Metadata.", 6);
                }
            } else {
                Logger.warn("No SAML Metadata URL is set for the SAML IdP " + identityProviderLookup.getIdentityProvider().getName() +
                        " with OrgId " + identityProviderLookup.getIdentityProvider().getOrgId() +
                        ". The signer of the signature of the SAML response can't be verified. " +
                        "Please consider adding the metadata in the dashboard config.");
            }

            // The expected issuer is derived from the organisation and the provider name and is
            // handed to SamlResponse alongside the certificates.
            String myName = IdentityProviderLookup.buildExpectedIssuer(tmpOrgId, identityProviderLookup.getIdentityProvider().getName());

            // Decode the XML SAML response to get the username.
            SamlResponse samlResponseXml = null;
            try {
                // Parsing happens at most twice. Error code 8 triggers one extra metadata fetch
                // with true as its second argument, followed by one retry; any other code is
                // reported through sendError, and the transaction still commits.
                samlResponseXml = new SamlResponse(samlResponse, myName, signingCertificates);
            } catch (SamlException e) {
                if (e.getErrorCode() == 8) {
                    Logger.warn("The SAML Signer of the Response is unknown. Will try to get a fresh copy of the metadata and then retry.");

                    // If the second fetch fails or no metadata URL is set, the retry reuses the
                    // earlier certificates. It can then fail the same way, and that SamlException
                    // leaves the method uncaught.
                    if (identityProviderLookup.getIdentityProvider().getMetadataUrl() != null && !identityProviderLookup.getIdentityProvider().getMetadataUrl().isEmpty()) {
                        try {
                            signingCertificates = SamlMetadataFetcher.fetch(identityProviderLookup.getIdentityProvider().getMetadataUrl(), true).getCertificates();
                        } catch (Exception ex) {
                            Logger.error(ex);
                            Logger.error("Can't get a fresh copy of the SAML Metadata from URL " + identityProviderLookup.getIdentityProvider().getMetadataUrl() +
                                    " for SAML IdP " + identityProviderLookup.getIdentityProvider().getName() +
                                    " with OrgId " + identityProviderLookup.getIdentityProvider().getOrgId());
                        }
                    }

                    // and retry
                    samlResponseXml = new SamlResponse(samlResponse, myName, signingCertificates);
                } else {
                    Logger.error(e);
                    String message = e.getMessage();
                    Logger.warn(message);
                    sendError(message, e, conn);
                    return;
                }
            }

            boolean isTestLogin = false;

            // The InResponseTo value ties the response to an earlier auth request. Without it the
            // login is treated as provider-initiated and is never a test login.
            String inResponseTo = samlResponseXml.getInResponseTo();
            if (inResponseTo != null) {
                // Three checks must pass: the request id must be known, it must have been issued
                // for the same provider name, and its organisation must match when both
                // organisation ids are set. For example, pending orgId 5 against tmpOrgId 7 is
                // rejected, while a null on either side skips the comparison.
                IdentityProviderLookup.PendingAuthRequest pendingRequest = IdentityProviderLookup.findPendingRequest(inResponseTo);
                if (pendingRequest == null) {
                    String message = "The SAML Response is sent in response to the request id " + inResponseTo +
                            " but this request id is unknown. Maybe this response was already processed earlier or it timed out.";
                    Logger.warn(message);
                    sendError(message, null, conn);
                    return;
                } else if (!identityProviderLookup.getIdentityProvider().getName().equals(pendingRequest.idpName)) {
                    String message = "The SAML Response with the InResponseTo ID " + pendingRequest.requestId +
                            " should be for the identity provider " + pendingRequest.idpName +
                            " but is for the identity provider " + identityProviderLookup.getIdentityProvider().getName();
                    Logger.warn(message);
                    sendError(message, null, conn);
                    return;
                } else if (pendingRequest.orgId != null &&
                        tmpOrgId != null &&
                        !pendingRequest.orgId.equals(tmpOrgId)) {
                    String message = "The SAML Response with the InResponseTo ID " + pendingRequest.requestId +
                            " should be for the orgid " + pendingRequest.orgId +
                            " but is for the orgid " + tmpOrgId;
                    Logger.warn(message);
                    sendError(message, null, conn);
                    return;
                } else {
                    Logger.info("The SAML Response is sent in response to the request id " + pendingRequest.requestId + " which was sent on " + pendingRequest.issueDate);
                    isTestLogin = pendingRequest.testLogin;
                }
            } else {
                Logger.info("SAML Login is IDP initiated");
            }

            Logger.info("Received and successfully verified SAML Response from idp '" + samlProviderName + "'");

            // On a test login no local ID is looked up, created or linked, and no session is
            // opened; the parsed response is kept under the provider id for the admin page.
            if (isTestLogin) {
                // This a test SAML login.
                // In this case, the SAML response will not attempt to log the user into a server session.
                // In addition, the user will be redirected to the dashboard.
                IdentityProviderLookup.storeResponse(identityProviderLookup.getIdentityProvider().getId(), samlResponseXml);
                Logger.info("This is a test login. Redirecting back to dashboard, as there is already a logged-in user.");
                // redirect to the SAML IDP settings admin page
                redirect(StringUtils.appendPath(redirectBaseUrl, "rest/v1/SAMLIdentityProvider/" + identityProviderLookup.getIdentityProvider().getId()), 303, null);
                return;
            }

            // Next step is to check whether this authenticated user is known by this server already.
            String secSignIdName = samlResponseXml.getAuthenticatedUsername(identityProviderLookup.getIdentityProvider().getUsernameAttribute());
            // The username is read from the attribute configured on the provider. An absent or
            // empty value ends with a localised error, and no local user is created.
            if (secSignIdName == null || secSignIdName.isEmpty()) {
                Logger.warn("SAML Identity Broker Login Call encountered an error. No username was found in the SAML response!");
                sendError(ErrorMessages.getMessage(70000003, samlProviderName), null, conn);
                return;
            }

            SecSignID secSignId = null;

            // remove invalid characters that are not allowed in Usernames (e.g. + )
            boolean sanitized = false;
            // Each character outside ASCII letters, digits and "-_.@" becomes an underscore, so
            // the length is kept. For example, "j+doe" becomes "j_doe" and sets sanitized.
            StringWriter writer = new StringWriter(secSignIdName.length());
            for (int i = 0; i < secSignIdName.length(); ++i) {
                char c = secSignIdName.charAt(i);
                if (c >= '0' && c <= '9' ||
                        c >= 'A' && c <= 'Z' ||
                        c >= 'a' && c <= 'z' ||
                        "-_.@".indexOf(c) > -1) {
                    writer.append(c);
                } else {
                    Logger.info("The user name '" + secSignIdName + "' contains at least one illegal character (" + c + "). Will replace it with an underscore.");
                    sanitized = true;
                    writer.append('_');
                }
            }

            String usernameFromSaml = null;
            // When characters were replaced, the original SAML name is first searched as an
            // external name in the provider's organisation. Exactly one match is reused, more than
            // one aborts with code 6, and none leads to a fresh unique sanitised name.
            if (sanitized) {
                SecSignIdDao secSignIdDao = new SecSignIdDao(context, null);
                try {
                    // first check if somebody with the same external name has already logged in. If yes, use that ID
                    SecSignID[] secSignIds = secSignIdDao.findByExternalName(secSignIdName, identityProviderLookup.getIdentityProvider().getOrgId(), conn);
                    if (secSignIds != null && secSignIds.length != 0) {
                        if (secSignIds.length > 1) {
                            String idList = "";
                            for (SecSignID id : secSignIds) {
                                idList += id.getName() + " ";
                            }
                            // All matching names are joined with spaces only for the log entry;
                            // the exception message carries just the count.
                            Logger.error("There are " + secSignIds.length + " NimbusKeys with the external username '" + secSignIdName + "' " +
                                    "but it should have only been one. SecSignIDs: " + idList);
                            throw new SamlException("There are " + secSignIds.length + " NimbusKeys with the external username '" + secSignIdName + "' " +
                                    "but it should have only been one.", 6);
                        }

                        secSignId = secSignIds[0];

                        Logger.warn("The SAML username \"" + secSignIdName + "\" contains characters that are not allowed in NimbusKey usernames." +
                                " Using the already existing NimbusKey \"" + secSignId.getName() + "\".");
                    } else {
                        // The sanitised text from writer is used only in this no-match case.
                        String sanitizedId = writer.toString();
                        SecSignID existingId = null;
                        // The loop appends 1, 2 and so on until findSecSignId returns null. For
                        // example, if "j_doe" and "j_doe1" exist, the new name is "j_doe2".
                        int counter = 0;
                        do {
                            existingId = identityProviderLookup.findSecSignId(sanitizedId + (counter > 0 ? String.valueOf(counter) : ""), conn);
                            if (existingId != null) {
                                ++counter;
                            }
                        } while (existingId != null);
                        sanitizedId += counter > 0 ? String.valueOf(counter) : "";
                        Logger.warn("The SAML username \"" + secSignIdName + "\" contains characters that are not allowed in NimbusKey usernames." +
                                " Disallowed characters were replaced by underscores. The new NimbusKey username is \"" + sanitizedId + "\".");
                        // The original name is kept so it can be stored as an external name once
                        // the ID exists. The next login with the same name then finds that ID
                        // through findByExternalName.
                        usernameFromSaml = secSignIdName;
                        secSignIdName = sanitizedId;
                    }
                } catch (DatabaseException e) {
                    Logger.error(e);
                    String message = "Can't get NimbusKey for external username '" + secSignIdName + "'.";
                    Logger.error(message);
                    throw new SamlException(message, 6);
                }
            } else {
                // Names without replaced characters are looked up directly by name, with no
                // external-name search.
                secSignId = identityProviderLookup.findSecSignId(secSignIdName, conn);
            }

            // Creation, activation and auto-group assignment happen only for IDs that were not
            // found. Existing IDs keep their groups and status.
            if (secSignId == null) {
                Logger.info("No local user was found for the provided username (" + secSignIdName +
                        ") send by the SAML Identity Provider '" + samlProviderName + "'. Start to onboard as a new user.");
                // The new ID gets the possibly sanitised name. The original SAML name is added as
                // its external name only when sanitising changed it.
                secSignId = identityProviderLookup.createSecSignId(secSignIdName, conn);
                if (usernameFromSaml != null) {
                    SecSignIdDao secSignIdDao = new SecSignIdDao(context, null);
                    try {
                        secSignIdDao.addExternalNames(
                                secSignIdName,
                                identityProviderLookup.getIdentityProvider().getOrgId(),
                                21,
                                new String[]{usernameFromSaml},
                                conn);
                    } catch (DaoException | DatabaseException | SQLException e) {
                        Logger.error(e);
                        String message = "Can't set external username '" + usernameFromSaml + "' for NimbusKey '" + secSignIdName + "'.";
                        Logger.error(message);
                        throw new SamlException(message, 6);
                    }
                }
                // after creation of the user, set user state directly to active, since this is the first login
                UserStatusService userStatusService = new UserStatusService(context, getServerContext());
                // A failed status update is only logged. The status check further down then
                // rejects the login if the status was not changed to active.
                try {
                    userStatusService.updateStatus(
                            conn,
                            userStatusService.getStatus(conn, secSignId.getUserId()),
                            1L,
                            "NimbusKey Create/SAML Login",
                            secSignId.getUserId(), null);
                } catch (SQLException | DatabaseException | DaoException e) {
                    Logger.error(e);
                    Logger.error("Can't set user to active for first SAML login of '" + secSignId + "'.");
                }

                // handle autoGroupAssign
                SamlAutoGroupService autoGroupService = new SamlAutoGroupService(context, getServerContext());
                try {
                    // Auto groups configured for the provider are resolved to names. The group
                    // "Anonymous", in any letter case, or any lookup failure aborts the whole
                    // assignment; that failure is only logged and the login goes on.
                    List<SamlAutoGroup> autoGroups = autoGroupService.findAutoGroups(identityProviderLookup.getIdentityProvider().getId(), getServerOrgId(), conn);

                    // The array has the same size as the list and is filled in the same order, so
                    // it has no gaps when the loop completes.
                    String[] groupNames = new String[autoGroups.size()];

                    int groupCounter = 0;
                    for (SamlAutoGroup autoGroup : autoGroups) {
                        UserGroupService ugsrv = new UserGroupService(context, getServerContext());
                        GenericUserGroup userGroup = null;
                        try {
                            // get GenericUserGroup. raises ConflictException
                            userGroup = ugsrv.getGroup(autoGroup.getGroupId(), conn);
                            if (userGroup.getName().equalsIgnoreCase("Anonymous")) {
                                throw new ConflictException(
                                        "Cannot update users of usergroup 'Anonymous' since this group represents users that are anonymous.",
                                        403);
                            }
                            groupNames[groupCounter] = userGroup.getName();
                            groupCounter++;

                        } catch (Exception ex) {
                            throw new ConflictException("User groups of nimbuskey cannot be updated: " + ex.getMessage(),
                                    500, ex);
                        }

                    }


                    SecSignIdDao ssIdDao = new SecSignIdDao(context, getServerContext());
                    UserGroupMembershipService groupMembershipService = new UserGroupMembershipService(context, getServerContext());

                    // Every failure in the nested blocks is rethrown as ConflictException with
                    // status 500, so it ends in the outer catch that only logs.
                    try {
                        // get User
                        long userId = ssIdDao.findUserId(secSignId.getName(), getServerOrgId(), conn);
                        List<Long> userIds = new ArrayList<>();
                        userIds.add(userId);

                        UserGroupUpdate groupUpdate = new UserGroupUpdate();
                        groupUpdate.setUserId(userId);
                        groupUpdate.setGroupNames(groupNames);
                        try {
                            groupMembershipService.updateMembership(conn, groupUpdate);

                        } catch (Exception ex) {
                            // in case of exception throw ConflictException
                            throw new ConflictException("User groups of nimbuskey cannot be updated: " + ex.getMessage(),
                                    500, ex);
                        }

                    } catch (Exception ex) {
                        throw new ConflictException("User groups of nimbuskey cannot be updated: " + ex.getMessage(),
                                500, ex);
                    }
                } catch (Exception e) {
                    Logger.error("Error updating auto groups for external LDAP Directory " + identityProviderLookup.getIdentityProvider().getId());
                    Logger.error(e);
                }
            } else {
                // - in any other case (ID found), login will go ahead
                Logger.info("Local user '" + secSignId.getName() + "' found. Create normal server session.");
            }

            // Check if user is active at this point
            try {
                UserStatusService userStatusService = new UserStatusService(context, getServerContext());
                UserStatus userStatus = userStatusService.getStatus(conn, secSignId.getUserId());
                // Only a status type id of 1 counts as active here. Any other value sends a
                // localised error and stops before a session is opened, including for an ID
                // created in this request whose activation failed.
                if (userStatus.getUserStatusTypeId().longValue() != 1L) {
                    String statusError = context.getMessages(tmpOrgId).getText("30000300", getLanguage());
                    Logger.warn("Can't login user by SAML, as the internal user '" + secSignIdName + "' is deactivated " +
                            "(userStatusType=" + userStatus.getUserStatusTypeId() + ").");
                    sendError(statusError, null, conn);
                    return;
                }
            } catch (SQLException | DatabaseException e) {
                Logger.error(e);
                String message = "Can't check state for SAML Login of internal user '" + secSignIdName + "'.";
                Logger.error(message);
                throw new SamlException(message, 6);
            }

            // provide an internal server session for the logged-in user

            OnboardingSession session;

            OnboardingSession currentSession = getCurrentSession();
            try {
                String externalId = secSignId.getName();

                // link the ID to the IdP
                identityProviderLookup.linkSecSignId(secSignId, samlResponseXml, conn);

                // The ID is linked to the provider before the session is opened. openSession
                // receives the current session and the ID name.
                session = openSession(currentSession, externalId, 9, false);
                // Broker sessions also record the provider name and, for each attribute source of
                // the provider, the LDAP directory that contains the user. When several
                // directories contain the user, the last one in the list wins, and any lookup
                // failure aborts the login with code 6.
                if (session instanceof IdentityBrokerSession) {
                    IdentityBrokerSession identityBrokerSession = (IdentityBrokerSession)session;
                    identityBrokerSession.setIdpName(samlProviderName);

                    LdapDirectoryLookup ldapLookup = new LdapDirectoryLookup(context, null);
                    SamlAttrSourceService attrSourceService = new SamlAttrSourceService(context, getServerContext());

                    List<SamlAttrSource> attrSources = attrSourceService.findAttrSources(identityProviderLookup.getIdentityProvider().getId(),
                            identityProviderLookup.getIdentityProvider().getOrgId(),
                            conn);

                    // search the external LDAP directories configured for this IdP

                    for (SamlAttrSource attrSource : attrSources) {
                        try {

                            LdapUser directory = ldapLookup.findDirectory(attrSource.getDirectoryName(), identityProviderLookup.getIdentityProvider().getOrgId(), conn);
                            // try to find the user in the directory
                            if (directory.containsUser(secSignId.getName())) {
                                Logger.info("Found user " + secSignId.getName() + " in extLDAPDir with " +
                                        "id " + directory.getId() + " (" + directory.getName() + "). Set as dir to use.");
                                session.setDirectoryId(directory.getId());
                            } else {
                                Logger.info("User " + secSignId.getName() + " not found in extLDAPDir with " +
                                        "id " + directory.getId() + " (" + directory.getName() + ") ");
                            }
                        } catch (Exception e) {
                            throw new SamlException("Could not get the active LDAP server to look up user details after the SAML login.",
                                    6, e);
                        }
                    }
                }

                // The last login date read from the session goes into the login history entry. A
                // failure to record history is only logged.
                Date loginDate = session.getLastLoginDate(conn);
                LoginHistoryService loginHistoryService = new LoginHistoryService(context, getServerContext());

                try {
                    SecSignIDUse secSignIDUse = new SecSignIDUse();
                    secSignIDUse.setSecSignId(secSignId.getId());
                    secSignIDUse.setLoginType(28L);
                    secSignIDUse.setComment("");
                    secSignIDUse.setServiceUrl(identityProviderLookup.getIdentityProvider().getServiceUrl());
                    secSignIDUse.setSource("SAML");
                    secSignIDUse.setRemoteService(identityProviderLookup.getIdentityProvider().getServiceUrl());
                    secSignIDUse.setHostAddress(getClientAddress().getHostAddress());
                    secSignIDUse.setUserAgent(getRequest().getUserAgent());
                    secSignIDUse.setLoginDate(loginDate);
                    loginHistoryService.record(secSignIDUse, conn);
                } catch (DaoException | DatabaseException | SQLException e) {
                    Logger.error(e);
                    Logger.error("Can't set login history for SAML login of '" + secSignId + "'.");
                }

                // log the user in
                redirectUrl = completeLogin(secSignId, true, session, context, conn);
                // completeLogin supplies the default redirect. A RelayState of the form "losp_"
                // followed by an id that names an existing onboarding state replaces that redirect
                // with the state's "sendredirect" value, after the state is started if it is
                // unfinished.
                LoginOnboardingState onboardingState = null;
                // If a custom relay state was sent, and this relay state matches an onboarding session id
                if (hasParam("RelayState")) {
                    String relayState = getParamValue(new String[] { "RelayState" });
                    if (StringUtils.isNotBlank(relayState) && relayState.startsWith("losp_")) {
                        onboardingState = findSession(relayState.substring("losp_".length()), LoginOnboardingState.class);
                    }
                }

                if (onboardingState != null) {
                    if (!onboardingState.isFinished()) {
                        onboardingState.start(secSignId, this, context, conn);
                    }

                    redirectUrl = (String) onboardingState.getRedirectParams(redirectUrl, conn).get("sendredirect");
                }

                // The session's result item travels with the 303 redirect as its only extra item.
                redirect(redirectUrl, 303, CollectionUtils.toList(session.getResultItem()));
            } catch (Exception e) {
                // Every exception in the session part, including the SamlExceptions from the
                // directory lookup, is rewrapped with code 6. The message names the provider and
                // its service URL.
                String errorDesc =
                        "Could not create a SAML identity broker session during an identity broker login attempt."
                                + " conflicted identity broker: '" + identityProviderLookup.getIdentityProvider().getName()
                                + "' with the configured Service Url " + identityProviderLookup.getIdentityProvider().getServiceUrl()
                                + "'. Errormessage: " + e.getMessage();
                Logger.error(errorDesc);

                throw new SamlException(errorDesc, 6, e);
            }
        } else if (action.isIdentityBrokerLogoutRequest()) {
            // Logout acts only on an IdentityBrokerSession found under the
            // secsign-server-session-id parameter. For any other session, or none, it just logs a
            // warning, and the method sends no response.
            Logger.info("Processing an SAML IdentityBroker Logout call.");
            String sessionId = getParam("secsign-server-session-id");

            OnboardingSession msession = findSession(sessionId, false);
            if (msession instanceof IdentityBrokerSession) {
                String samlProviderName = action.getPath().substring("SamlIdentityBrokerLogout/".length());
                Logger.info("SAML Logout Request with the IDP '" + samlProviderName + "'.");

                IdentityProviderLookup identityProviderLookup =
                        new IdentityProviderLookup(tmpOrgId, conn, samlProviderName);

                if (identityProviderLookup.getIdentityProvider() == null) {
                    Logger.info("No SAML IDP '" + samlProviderName + "' found.");
                    // Both arguments are null here, so the error carries neither a message nor a
                    // cause.
                    sendError(null, null, conn);
                    return;
                }
                Logger.info("Session in IdentityBroker Logout Call is SamlIdentityBrokerSession");

                // The logout target defaults to LogoutDefaults and is replaced by the provider's
                // own logout URL when that URL is not blank.
                redirectUrl = LogoutDefaults.getLogoutTarget();
                // use the logout URL of the IdP if one is configured
                if (StringUtils.isNotBlank(identityProviderLookup.getIdentityProvider().getLogoutUrl())) {
                    redirectUrl = identityProviderLookup.getIdentityProvider().getLogoutUrl();
                }

                msession.getSecSignId();
                // The local session is closed before the browser is sent on to the logout target.
                msession.close();

                redirect(redirectUrl, 303, null);
            } else {
                Logger.warn("There is no SAMLIdentityBrokerSession to do a Logout.");
            }
        }
    }
}
