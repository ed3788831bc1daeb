/*
 * Runs the OpenID Connect identity broker endpoints. It sends a browser to the identity provider,
 * takes back the authorization code, and turns the returned claims into a server login session.
 * process calls processBrokerRequest, which gives each request one database connection, commits
 * it, or rolls it back and sends an error page. handleOidcRequest checks the licence flag, then
 * handleOidcCall picks one branch by request path: authorization, login callback, onboarding done,
 * enrollment, authorize done or logout. The login callback finds or auto-creates the matching
 * SecSignID, refreshes its profile, writes a login history entry and redirects with a session
 * cookie. generateRandomId supplies the verification code for interactive onboarding.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import welroren.mobile.bo.GenericUserGroup;
import welroren.mobile.bo.OidcAttrSource;
import welroren.mobile.bo.OidcAutoGroup;
import welroren.mobile.bo.OidcIdentityProv;
import welroren.mobile.bo.SecSignID;
import welroren.mobile.bo.SecSignIDUse;
import welroren.user.bo.IdProfile;
import welroren.user.bo.IdProfileConf;
import welroren.user.bo.UserGroupAttribute;
import welroren.user.bo.UserId;
import welroren.user.bo.UserStatus;

/**
 * Handles every broker path. The request, response, organisation id and current onboarding session
 * come from BaseBrokerRequestHandler, and all branches of one request share the single connection
 * opened in processBrokerRequest.
 */
public class OidcIdentityBrokerHandler extends BaseBrokerRequestHandler {
   /**
    * Only passes its arguments to the base handler and sets no state of its own, so every value
    * used later is read through the inherited accessors.
    */
   protected OidcIdentityBrokerHandler(ServerContext serverctx, HttpRequestWrapper request, HttpResponseWrapper response, Long orgid, OnboardingSession session) {
      super(serverctx, request, response, orgid, session);
   }

   /**
    * Entry point called by the base handler. All work, including transaction control, is handed to
    * processBrokerRequest.
    */
   @Override
   protected void process() {
      this.processBrokerRequest();
   }

   /**
    * Owns the connection for the whole request. handleOidcRequest runs inside it, commit happens
    * only if no exception escapes, and close runs in finally for both outcomes. A branch that
    * answers with sendError and then returns normally still reaches commit, so database changes
    * made before such an early return are kept.
    */
   private final void processBrokerRequest() {
      AppContext ctx = AppContext.getInstance();
      Connection conn = null;

      try {
         conn = this.openConnection(ctx);
         this.handleOidcRequest(conn);
         ctx.commit(conn);
      } catch (Exception e) {
         ctx.rollback(conn, "Open ID Connect Identity Broker request failed", e);
         this.sendError(ErrorMessages.getDefaultText(70000005), e, conn);
         return;
      } finally {
         ctx.close(conn);
      }

   }

   /**
    * When the licence flag for an OIDC IdP is off, the request only produces an error log entry
    * and this method writes no response. Otherwise control passes to handleOidcCall with the same
    * connection.
    */
   protected void handleOidcRequest(Connection conn) throws DatabaseException, SamlException, AzureGroupCheckException, ParseException, IOException {
      AppContext ctx = AppContext.getInstance();
      if (!ctx.getLicense().isOidcIdpEnabled()) {
         ServerLog.error("Using an OIDC IdP is not enabled in the license file.");
      } else {
         this.handleOidcCall(conn);
      }
   }

   /** Runs the call; handleOidcRequest checks the licence before it. */
   void handleOidcCall(Connection conn) throws DatabaseException, SamlException, AzureGroupCheckException, ParseException, IOException {
      AppContext ctx = AppContext.getInstance();
      {
         // hasTarget records whether the caller named a page. A null parameter, a single space and
         // "/" all count as no target, which lets the provider's after-login URL or a group
         // attribute choose the destination later.
         boolean hasTarget = false;
         Long orgid = this.getRequestOrgId();
         HttpRequestWrapper req = this.getRequest();
         String target = req.getParameter("secsign-target-path");
         String serverUrl = LoginTextSetter.getServerUrl(orgid);
         LoginTargetStore targetStore = LoginTargetStore.create(serverUrl);
         if (target != null && !target.equals(" ") && !target.equals("/")) {
            hasTarget = true;
         }

         ServerLog.debug("Process Open ID Identity Broker Login Call for target url '" + target + "'");
         if (hasTarget) {
            targetStore.setTarget(target);
         }

         // Read after the optional setTarget, so it holds the explicit target only when one was
         // given. Otherwise it holds whatever default the store built from the server URL yields.
         // Every redirect below starts from this value.
         String targetforStore = targetStore.getTargetUrl();
         // The request path selects exactly one branch. A path that matches none of the six checks
         // falls through, and no response is written here.
         if (requestPath.isAuthorizationCall()) {
            ServerLog.debug("Process Open ID Identity Broker Authorization Call");
            // The provider name is the part of the path after the fixed prefix, so
            // "OpenIDIdentityBrokerAuthorization/corp" gives "corp". The substring only works if
            // the path starts with that prefix.
            String identityProviderNameAuth = requestPath.getPath().substring("OpenIDIdentityBrokerAuthorization/".length());
            OidcLoginHelper oidcLoginHelper = new OidcLoginHelper(identityProviderNameAuth, orgid);
            // If the browser carries a login-onboarding cookie whose session still exists, its id
            // is sent as state with a losp_ prefix, so id abc becomes "losp_abc". The login
            // callback strips the prefix again to resume that onboarding. Without a live session,
            // state stays null.
            String onboardingSessionId = this.getCookieValue("secsign-server-login-onboarding");
            LoginOnboardingState losp = this.findSession(onboardingSessionId, LoginOnboardingState.class);
            String state = losp != null ? "losp_" + onboardingSessionId : null;
            // When no URL comes back, the user gets error text 70000004 instead of a redirect, and
            // the provider name is logged.
            String url = oidcLoginHelper.getAuthorizationUrl(state, conn);
            if (url != null) {
               // Status 303 makes the browser follow the provider URL with a GET request.
               this.sendRedirect(url, 303, null);
            } else {
               ServerLog.error("Can't resolve OIDC authorization URL for identityProviderName=\"" + identityProviderNameAuth + "\"");
               this.sendError(ErrorMessages.getText(ErrorMessages.getBundle(this.getLanguage()), 70000004), null, conn);
            }
         } else if (requestPath.isLoginCall()) {
            // The provider name is taken the same way as in the authorization branch, here after
            // the login prefix.
            String identityProviderNameFromCall = requestPath.getPath().substring("OpenIDIdentityBrokerLogin/".length());
            ServerLog.debug("Process Open ID Identity Broker Login Call with the Identity Provider '" + identityProviderNameFromCall + "'");
            // The provider reports a refused or failed authorization through the error query
            // parameter. The call stops before any token request, and the provider name appears in
            // the message.
            if (req.getQueryParameter("error") != null) {
               ServerLog.debug("Open ID Identity Broker Login Call encountered an error: '" + req.getQueryParameter("error") + "'. Abort Login call");
               this.sendError(ErrorMessages.getTextWithParameter(ErrorMessages.getBundle(this.getLanguage()), 70000003, identityProviderNameFromCall), null, conn);
               return;
            }

            OidcLoginHelper oidcLoginHelper = new OidcLoginHelper(identityProviderNameFromCall, orgid);
            // Without an authorization code there is nothing to exchange, so the request ends with
            // the generic error text 70000005.
            if (null == req.getQueryParameter("code")) {
               this.sendError(ErrorMessages.getText(ErrorMessages.getBundle(this.getLanguage()), 70000005), null, conn);
               return;
            }

            // The code is exchanged for tokens first. The provider record is read only after
            // requestToken and must be non-null, otherwise the login aborts with SamlException
            // code 6.
            OidcTokenResponse tokenResponse = oidcLoginHelper.requestToken(req.getQueryParameter("code"), conn);
            OidcIdentityProv identityProv = oidcLoginHelper.getIdentityProvider();
            if (identityProv == null) {
               throw new SamlException("Identity Provider has not been sent a token Request yet or failed to do so.", 6);
            }

            boolean noGroupsClaimsGiven = OidcLoginHelper.hasNoGroupClaims(tokenResponse.getIdToken());
            // Read once and passed to every AzureGroupChecker built during this call.
            boolean useJdkUrlConnection = ctx.getConfiguration().isUseJdkUrlConnection();
            // Everything down to the final else runs only when hasNoGroupClaims returns false for
            // the ID token. When it returns true, the login is refused with error text 70000001.
            if (!noGroupsClaimsGiven) {
               // The username claim drives every later lookup. A null claim aborts, but an empty
               // string passes this check and is then skipped by the isNotEmpty guards below.
               String tempUsername = oidcLoginHelper.getClaim("username");
               if (tempUsername == null) {
                  throw new SamlException("Login aborted. No claim for username given. Claim '" + identityProv.getUsernameClaim() + "' is null.", 7);
               }

               // The group gate applies only when the provider configures a required group.
               // Otherwise any user the provider authenticated goes on to the identity lookup.
               if (oidcLoginHelper.getIdentityProvider().getRequiredGroup() != null) {
                  String groupToBeA = oidcLoginHelper.getIdentityProvider().getRequiredGroup();
                  if (TextHelper.isNotEmpty(tempUsername)) {
                     ServerLog.info("Found username '" + tempUsername + "' in identitxy broker claims.");
                  } else {
                     ServerLog.warning("Did not find field 'username' in identity broker claims: " + oidcLoginHelper.getClaims());
                  }

                  boolean isMemberInGroup = false;
                  // Membership is decided one of three ways: a Graph lookup against Azure AD;
                  // automatic acceptance when a Graph lookup is required but the provider is not
                  // Azure AD; or a comparison with the groups claim.
                  if (oidcLoginHelper.isGraphLookupRequired()) {
                     if (oidcLoginHelper.getIdentityProvider().isAzureAd()) {
                        // findGroup resolves the configured group name first, and isMember tests
                        // the user against that result. A failure in either becomes an
                        // AzureGroupCheckException, which processBrokerRequest turns into a
                        // rollback and an error page.
                        AzureGroupChecker checker = new AzureGroupChecker(identityProv.getTenantId(), ctx.getSystemSettings(), identityProv.getClientId(), identityProv.getClientSecret(), tokenResponse, useJdkUrlConnection);

                        try {
                           isMemberInGroup = checker.isMember(tempUsername, checker.findGroup(groupToBeA));
                        } catch (Exception e) {
                           String exmsg = "Could not check if the user '" + tempUsername + "' is member of the group '" + groupToBeA + " in Azure: " + e.getMessage();
                           throw new AzureGroupCheckException(exmsg, 1, e);
                        }
                     } else {
                        isMemberInGroup = true;
                     }
                  } else {
                     String groupsString = oidcLoginHelper.getClaim("groups");
                     // Both values are comma lists compared by exact, case-sensitive equality
                     // without trimming. Required "admins,ops" and claim "users,ops" match on ops,
                     // but claim "users, ops" does not, because its second entry is " ops". A null
                     // groups claim leaves the user a non-member.
                     String[] groupsToBeA = groupToBeA.split(",");
                     if (groupsString != null) {
                        for (int j = 0; j < groupsToBeA.length; j++) {
                           String tempGroupToBeA = groupsToBeA[j];
                           String[] groupsGiven = groupsString.split(",");

                           for (int i = 0; i < groupsGiven.length; i++) {
                              String tempGiven = groupsGiven[i];
                              if (tempGiven.equals(tempGroupToBeA)) {
                                 isMemberInGroup = true;
                                 // The break ends only the inner scan. The remaining required
                                 // groups are still compared, but none can reset the flag once it
                                 // is true.
                                 break;
                              }
                           }
                        }
                     }
                  }

                  // A non-member gets error text 70000000 and the method returns normally, so
                  // processBrokerRequest still commits.
                  if (isMemberInGroup) {
                     ServerLog.notice("The user '" + tempUsername + "' is member of the group '" + groupToBeA + " in Azure required for login.");
                  } else {
                     ServerLog.error("The user '" + tempUsername + "' is NOT member of the group '" + groupToBeA + " in Azure required for login.");
                     this.sendError(ErrorMessages.getText(ErrorMessages.getBundle(this.getLanguage()), 70000000), null, conn);
                     return;
                  }
               }

               // The state parameter comes back from the authorization branch. Only values with
               // the losp_ prefix are looked up: "losp_abc" resumes onboarding session abc. Any
               // other value leaves losp null, and the plain redirect target is used.
               LoginOnboardingState losp = null;
               String state = null;
               if (this.hasParameter("state")) {
                  state = this.getParameterValue(new String[]{"state"});
                  if (TextHelper.isNotEmpty(state) && state.startsWith("losp_")) {
                     state = state.substring("losp_".length());
                     losp = this.findSession(state, LoginOnboardingState.class);
                  }
               }

               // Lookup goes by attribute first, then by name. The attribute search uses code 11
               // in the effective organisation and takes the first hit. Only when it yields
               // nothing is the name searched, in the request organisation.
               SecSignIdDao sidDao = new SecSignIdDao(ctx, this.getServerContext());
               SecSignID[] matchingSids = null;
               SecSignID sid = null;
               if (TextHelper.isNotEmpty(tempUsername)) {
                  matchingSids = sidDao.findByAttribute(tempUsername, 11, this.getEffectiveOrgId(), conn);
               }

               if (matchingSids != null) {
                  // When several identities carry the attribute, only the first one returned is
                  // used.
                  sid = matchingSids[0];
               }

               if (sid == null) {
                  ServerLog.debug("No SecSign ID with external GUID '" + tempUsername + "' found. Will look for a SecSign ID with this name.");
                  // This DAO is built without a server context, unlike sidDao. Any failure of the
                  // name lookup becomes a SamlException with code 6.
                  SecSignIdDao nameDao = new SecSignIdDao(ctx, null);

                  try {
                     sid = nameDao.findByName(tempUsername, orgid, false, conn);
                  } catch (Exception e) {
                     String errorMsg = "Could not create a identity broker session during an identity broker interactive onboarding attempt. Could not check in the database whether a SecSign ID '" + tempUsername + "' exists: " + e.getMessage();
                     ServerLog.logExceptionWithMessage(e, errorMsg);
                     throw new SamlException(errorMsg, 6);
                  }
               }

               IdentityBrokerSession brokerSession;
               // No identity found means onboarding. The provider's auto-onboarding flag chooses
               // between an interactive page and silent creation of the account.
               if (sid == null) {
                  ServerLog.debug("no SecSign ID for Identity Broker Login found. Process Onboarding.");
                  if (!FlagHelper.isTrue(oidcLoginHelper.getIdentityProvider().getAutoOnboarding())) {
                     ServerLog.debug("Process an interactive Identity Broker OnBoarding call");

                     try {
                        // The interactive session stores the external user, the provider and a
                        // fresh verification code, and becomes the current session before
                        // OnboardingStartSession renders the page that uses it. No identity is
                        // created at this point.
                        brokerSession = (IdentityBrokerSession) this.createSession(null, tempUsername, 7, true);
                        brokerSession.setExternalUser(tempUsername);
                        brokerSession.setIdentityProvider(oidcLoginHelper.getIdentityProvider());
                        brokerSession.setVerificationCode(generateRandomId());
                        this.setSession(brokerSession);
                        OnboardingStartSession newSession = new OnboardingStartSession(this, conn);
                        this.sendPage(newSession.render());
                     } catch (ConflictException e) {
                        String errorMsg = "Could not create a identity broker session during an identity broker interactive onboarding attempt. conflicted identity broker: '" + oidcLoginHelper.getIdentityProvider().getName() + "' with the configured client_id " + oidcLoginHelper.getIdentityProvider().getClientId() + "'. Errormessage: " + e.getMessage();
                        ServerLog.error(errorMsg);
                        throw new SamlException(errorMsg, 6);
                     }
                  } else {
                     ServerLog.debug("Process an automatic Identity Broker OnBoarding call");
                     if (null == tempUsername) {
                        throw new SamlException("The automatic identity broker onboarding cannot proceed since the username claim is null.", 6);
                     }

                     // For Azure AD providers the first profile comes from loadProfile. For other
                     // providers it comes from the given_name, family_name, department and email
                     // claims, with the UPN and AD object identifiers set to null.
                     IdProfile idProfile;
                     if (oidcLoginHelper.getIdentityProvider().isAzureAd()) {
                        AzureGroupChecker checker = new AzureGroupChecker(identityProv.getTenantId(), ctx.getSystemSettings(), identityProv.getClientId(), identityProv.getClientSecret(), tokenResponse, useJdkUrlConnection);
                        idProfile = checker.loadProfile(tempUsername);
                     } else {
                        idProfile = new IdProfile();
                        idProfile.setFirstName(oidcLoginHelper.getClaim("given_name"));
                        idProfile.setLastName(oidcLoginHelper.getClaim("family_name"));
                        idProfile.setDepartment(oidcLoginHelper.getClaim("department"));
                        idProfile.setEmailAddress(oidcLoginHelper.getClaim("email"));
                        idProfile.setUserPrincipalName(null);
                        idProfile.setAdObjectGUID(null);
                        idProfile.setAdObjectSid(null);
                     }

                     // The new identity is created in the provider's organisation, not the request
                     // organisation, and is read back from there to get its record.
                     Long adOrgId = identityProv.getOrgId();
                     SecSignID sidCreated;

                     try {
                        boolean missingKeepCurrencyKeys = true;
                        boolean resetLicense = false;
                        Long autoCreatedInOrgId = null;
                        byte[] publicKey = null;
                        // Labels the creation with the provider display name and issuer in the
                        // form "Name (issuer)".
                        LoginEvent loginEvent = new LoginEvent(LoginEventType.OIDC, identityProv.getDisplayName() + " (" + identityProv.getIssuer() + ")");
                        ctx.getSecSignIdCreator().createSecSignId(tempUsername, null, adOrgId, idProfile, missingKeepCurrencyKeys, publicKey, resetLicense, tempUsername, autoCreatedInOrgId, loginEvent, conn);
                        sidCreated = sidDao.findByName(tempUsername, adOrgId, true, conn);
                        UserStatusService userStatusService = new UserStatusService(ctx, this.getServerContext());
                        try {
                           // The new account is given status 1, the value the existing-user branch
                           // requires before it allows a login. A failure here is only logged, so
                           // the login goes on with whatever status was stored.
                           userStatusService.setStatus(conn, userStatusService.getStatus(conn, sidCreated.getUserIdId()), 1L, "SecSign ID Create/SAML Login", sidCreated.getUserIdId(), null);
                        } catch (SQLException | DatabaseException | DaoException e) {
                           ServerLog.logException(e);
                           ServerLog.error("Can't set user to active for first OIDC login of '" + sidCreated + "'.");
                        }

                        // Auto-group assignment is best effort. Every failure inside, including a
                        // match on the Anonymous group, is wrapped in a ConflictException and
                        // reaches the outer catch, which only logs. Onboarding therefore goes on
                        // even when group membership could not be set.
                        OidcAutoGroupService oidcAutoGroupService = new OidcAutoGroupService(ctx, this.getServerContext());

                        try {
                           List<OidcAutoGroup> autoGroupList = oidcAutoGroupService.findAutoGroups(identityProv.getProviderId(), this.getEffectiveOrgId(), conn);
                           // groupNames is sized to the list, and i fills it in list order. If one
                           // name lookup fails, the array is never used, because the exception
                           // leaves the block.
                           String[] groupNames = new String[autoGroupList.size()];
                           int i = 0;

                           for (OidcAutoGroup autoGroup : autoGroupList) {
                              UserGroupService userGroupService = new UserGroupService(ctx, this.getServerContext());

                              try {
                                 GenericUserGroup grouptoAddto = userGroupService.getUserGroup(autoGroup.getUserGroupId(), conn);
                                 // The Anonymous check ignores case, so an auto group named
                                 // "anonymous" also stops the assignment.
                                 if (grouptoAddto.getName().equalsIgnoreCase("Anonymous")) {
                                    throw new ConflictException("Cannot update users of usergroup 'Anonymous' since this group represents users that are anonymous.", 403);
                                 }

                                 groupNames[i] = grouptoAddto.getName();
                                 i++;
                              } catch (Exception e) {
                                 throw new ConflictException("User groups of secsign id cannot be updated: " + e.getMessage(), 500, e);
                              }
                           }

                           SecSignIdDao sidDao2 = new SecSignIdDao(ctx, this.getServerContext());
                           UserGroupMembershipService membersService = new UserGroupMembershipService(ctx, this.getServerContext());

                           try {
                              // The database id is looked up in the effective organisation,
                              // although sidCreated was read from the provider organisation. The
                              // one update call then carries this id together with all collected
                              // group names.
                              long sidId = sidDao2.findDbId(sidCreated.getSecSignId(), this.getEffectiveOrgId(), conn);
                              List<Long> sidIds = new ArrayList<>();
                              sidIds.add(sidId);
                              UserGroupUpdate update = new UserGroupUpdate();
                              update.setSecSignIdDbId(sidId);
                              update.setGroupNames(groupNames);

                              try {
                                 membersService.updateMemberships(conn, update);
                              } catch (Exception e) {
                                 throw new ConflictException("User groups of secsign id cannot be updated: " + e.getMessage(), 500, e);
                              }
                           } catch (Exception e) {
                              throw new ConflictException("User groups of secsign id cannot be updated: " + e.getMessage(), 500, e);
                           }
                        } catch (Exception e) {
                           ServerLog.error("Error updating auto groups for external LDAP Directory " + identityProv.getProviderId());
                           ServerLog.logException(e);
                        }
                     } catch (SecSignIdNotFoundException | SQLException e) {
                        ServerLog.logException(e);
                        throw new SamlException("Could not find the authenticated SecSign ID in the database for IdP initiated OIDC Identity Broker: " + e.getMessage(), 6);
                     }

                     try {
                        // The login session is created only after the identity exists. login
                        // returns the timestamp that is reused as the history entry's use date, so
                        // both record the same moment.
                        brokerSession = (IdentityBrokerSession) this.createSession(null, tempUsername, 7, false);
                        brokerSession.setIdentityProvider(oidcLoginHelper.getIdentityProvider());
                        brokerSession.setExternalUser(tempUsername);
                        Date loginDate = brokerSession.login(conn);
                        LoginHistoryService loginHistoryService = new LoginHistoryService(ctx, this.getServerContext());

                        try {
                           // Writing the history is best effort: a failure is logged and the
                           // redirect still happens. The record keeps the issuer, the provider
                           // display name, the method OIDC, the client IP and the user agent.
                           SecSignIDUse secSignIdUse = new SecSignIDUse();
                           secSignIdUse.setSecSignIdDbId(sidCreated.getDbId());
                           secSignIdUse.setUseType(28L);
                           secSignIdUse.setComment("");
                           secSignIdUse.setIssuer(oidcLoginHelper.getIdentityProvider().getIssuer());
                           secSignIdUse.setMethod("OIDC");
                           secSignIdUse.setProviderName(oidcLoginHelper.getIdentityProvider().getDisplayName());
                           secSignIdUse.setIpAddress(this.getClientAddress().getHostAddress());
                           secSignIdUse.setUserAgent(this.getRequest().getUserAgent());
                           secSignIdUse.setUseDate(loginDate);
                           loginHistoryService.insert(secSignIdUse, conn);
                        } catch (DaoException | DatabaseException | SQLException e) {
                           ServerLog.logException(e);
                           ServerLog.error("Can't set login history for OIDC login of '" + sidCreated + "'.");
                        }

                        List<ResultItem> cookiesList = new LinkedList<>();
                        cookiesList.add(brokerSession.getSessionCookie());
                        // When the request named no target, later sources override earlier ones:
                        // first the store default, then the provider's URL after login, then a
                        // single UrlAfterLogin group attribute appended to the server URL, so
                        // attribute "/portal" yields server URL plus "/portal". With zero or
                        // several such attributes the previous value stays.
                        if (!hasTarget) {
                           OidcIdentityProv idp = brokerSession.getIdentityProvider();
                           if (idp != null && TextHelper.isNotEmpty(idp.getUrlAfterLogin())) {
                              targetforStore = idp.getUrlAfterLogin();
                           }

                           UserGroupAttributeService userGroupAttributeService = new UserGroupAttributeService(ctx, this.getServerContext());

                           try {
                              List<UserGroupAttribute> attributesListToDisplay = userGroupAttributeService.findAttributes(sidCreated.getUserIdId(), "UrlAfterLogin", conn);
                              if (attributesListToDisplay.size() == 1) {
                                 UserGroupAttribute tempAttribute = attributesListToDisplay.get(0);
                                 String attrValue = tempAttribute.getAttributeValue();
                                 if (!TextHelper.isEmpty(attrValue)) {
                                    targetforStore = serverUrl + attrValue;
                                 }
                              }
                           } catch (SQLException e) {
                              String errorMsg = "Could not fetch usergroup url during an identity broker login attempt. conflicted identity broker: '" + oidcLoginHelper.getIdentityProvider().getName() + "' with the configured client_id " + oidcLoginHelper.getIdentityProvider().getClientId() + "'. Errormessage: " + e.getMessage();
                              ServerLog.error(errorMsg);
                              throw new SamlException(errorMsg, 6);
                           }
                        }

                        String redirectTarget = targetforStore;
                        // With a pending onboarding session, the new identity is assigned to it
                        // unless that session is already completed. The URL it returns under
                        // sendredirect then replaces the target, sending the user back into that
                        // onboarding flow.
                        if (losp != null) {
                           if (!losp.isCompleted()) {
                              losp.assignSecSignId(sidCreated, this, ctx, conn);
                           }

                           redirectTarget = (String) losp.finish(targetforStore, conn).get("sendredirect");
                        }

                        this.sendRedirect(redirectTarget, 303, cookiesList);
                     } catch (ConflictException e) {
                        String errorMsg = "Could not create a identity broker session to log in a user during an identity broker login attempt. conflicted identity broker: '" + oidcLoginHelper.getIdentityProvider().getName() + "' with the configured client_id " + oidcLoginHelper.getIdentityProvider().getClientId() + "'. Errormessage: " + e.getMessage();
                        ServerLog.error(errorMsg);
                        throw new SamlException(errorMsg, 6, e);
                     }
                  }
               } else {
                  // Existing identity: the login is refused unless its user status type is 1. Any
                  // other status gets message 30000301 from the organisation's texts, and the
                  // method returns without a session.
                  String message;
                  try {
                     UserStatusService userStatusService = new UserStatusService(ctx, this.getServerContext());
                     UserStatus userStatus = userStatusService.getStatus(conn, sid.getUserIdId());
                     if (userStatus.getUserStatusTypeId().longValue() != 1L) {
                        message = ctx.getMessages(orgid).getText("30000301", this.getLanguage());
                        ServerLog.warning("Can't login user by OIDC, as the internal user '" + sid + "' is deactivated (userStatusType=" + userStatus.getUserStatusTypeId() + ").");
                        this.sendError(message, null, conn);
                        return;
                     }
                  } catch (SQLException | DatabaseException e) {
                     ServerLog.logException(e);
                     message = "Can't check state for OIDC Login of internal user '" + sid.getName() + "'.";
                     ServerLog.error(message);
                     throw new SamlException(message, 6);
                  }

                  ServerLog.debug("User '" + sid.getSecSignId() + "' found for Azure user '" + oidcLoginHelper.getClaim("username") + "'. Create normal server session.");
                  // The profile is refreshed only when the identity is linked to a user record.
                  // For Azure AD the profile is loaded from the directory and then filtered by the
                  // organisation's profile configuration.
                  if (null != sid.getUserIdId()) {
                     IdProfile idProfile = null;
                     IdProfileConf overwriteConf;
                     if (oidcLoginHelper.getIdentityProvider().isAzureAd()) {
                        AzureGroupChecker checker = new AzureGroupChecker(identityProv.getTenantId(), ctx.getSystemSettings(), identityProv.getClientId(), identityProv.getClientSecret(), tokenResponse, useJdkUrlConnection);
                        idProfile = checker.loadProfile(oidcLoginHelper.getClaim("username"));

                        try {
                           overwriteConf = ServiceLocator.getInstance().getProfileConfService().getProfileConfiguration(orgid);
                        } catch (DatabaseException | ConflictException | SQLException e) {
                           throw new DatabaseException(e.getClass().getSimpleName() + " on getProfileConfiguration for Azure AD attributes overwrite", e);
                        }

                        List<String> updateNullAttributes = new ArrayList<>();
                        // Each of the eleven attributes follows the same rule. If the
                        // configuration flag is Boolean TRUE, the value is nulled in the update
                        // profile. Otherwise, if the directory value is empty, its name goes on
                        // updateNullAttributes. A null flag counts as not TRUE, so an empty email
                        // with a null flag adds "emailAddress".
                        if (Boolean.TRUE.equals(overwriteConf.getEmailAddressEdit())) {
                           idProfile.setEmailAddress(null);
                        } else if (TextHelper.isEmpty(idProfile.getEmailAddress())) {
                           updateNullAttributes.add("emailAddress");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getLastNameEdit())) {
                           idProfile.setLastName(null);
                        } else if (TextHelper.isEmpty(idProfile.getLastName())) {
                           updateNullAttributes.add("lastName");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getFirstNameEdit())) {
                           idProfile.setFirstName(null);
                        } else if (TextHelper.isEmpty(idProfile.getFirstName())) {
                           updateNullAttributes.add("firstName");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getCompanyNameEdit())) {
                           idProfile.setCompanyName(null);
                        } else if (TextHelper.isEmpty(idProfile.getCompanyName())) {
                           updateNullAttributes.add("companyName");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getDepartmentEdit())) {
                           idProfile.setDepartment(null);
                        } else if (TextHelper.isEmpty(idProfile.getDepartment())) {
                           updateNullAttributes.add("department");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getLanguageEdit())) {
                           idProfile.setLanguage(null);
                        } else if (TextHelper.isEmpty(idProfile.getLanguage())) {
                           updateNullAttributes.add("language");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getMobilPhoneNrEdit())) {
                           idProfile.setMobilPhoneNr(null);
                        } else if (TextHelper.isEmpty(idProfile.getMobilPhoneNr())) {
                           updateNullAttributes.add("mobilPhoneNr");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getCityEdit())) {
                           idProfile.setCity(null);
                        } else if (TextHelper.isEmpty(idProfile.getCity())) {
                           updateNullAttributes.add("city");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getCountryEdit())) {
                           idProfile.setCountry(null);
                        } else if (TextHelper.isEmpty(idProfile.getCountry())) {
                           updateNullAttributes.add("country");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getZipCodeEdit())) {
                           idProfile.setZipCode(null);
                        } else if (TextHelper.isEmpty(idProfile.getZipCode())) {
                           updateNullAttributes.add("zipCode");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getStateEdit())) {
                           idProfile.setState(null);
                        } else if (TextHelper.isEmpty(idProfile.getState())) {
                           updateNullAttributes.add("state");
                        }

                        if (Boolean.TRUE.equals(overwriteConf.getAddress1Edit())) {
                           idProfile.setAddress1(null);
                        } else if (TextHelper.isEmpty(idProfile.getAddress1())) {
                           updateNullAttributes.add("address1");
                        }

                        // The list is attached only after all eleven attributes have been checked.
                        idProfile.setUpdateNullAttributes(updateNullAttributes.toArray(new String[0]));
                        // The verified flags follow what is present after filtering. An email
                        // nulled above because its flag was TRUE is therefore marked unverified,
                        // as is a missing one.
                        if (TextHelper.isNotEmpty(idProfile.getEmailAddress())) {
                           idProfile.setEmailAddressVerifd(Boolean.TRUE);
                        } else {
                           idProfile.setEmailAddressVerifd(Boolean.FALSE);
                        }

                        if (TextHelper.isNotEmpty(idProfile.getMobilPhoneNr())) {
                           idProfile.setMobilPhoneNrVerifd(Boolean.TRUE);
                        } else {
                           idProfile.setMobilPhoneNrVerifd(Boolean.FALSE);
                        }
                     } else {
                        // Other providers supply five claims. The remaining fields of the new
                        // IdProfile are not set here, so their names go on the list whenever
                        // IdProfile leaves them empty, together with any empty claim.
                        String firstName = oidcLoginHelper.getClaim("given_name");
                        String lastName = oidcLoginHelper.getClaim("family_name");
                        String department = oidcLoginHelper.getClaim("department");
                        String email = oidcLoginHelper.getClaim("email");
                        String upn = oidcLoginHelper.getClaim("upn");
                        idProfile = new IdProfile();
                        idProfile.setFirstName(firstName);
                        idProfile.setLastName(lastName);
                        idProfile.setDepartment(department);
                        idProfile.setEmailAddress(email);
                        idProfile.setUserPrincipalName(upn);
                        List<String> updateNullAttributesList = new ArrayList<>();
                        if (TextHelper.isEmpty(idProfile.getEmailAddress())) {
                           updateNullAttributesList.add("emailAddress");
                        }

                        if (TextHelper.isEmpty(idProfile.getUserPrincipalName())) {
                           updateNullAttributesList.add("userPrincipalName");
                        }

                        if (TextHelper.isEmpty(idProfile.getLastName())) {
                           updateNullAttributesList.add("lastName");
                        }

                        if (TextHelper.isEmpty(idProfile.getFirstName())) {
                           updateNullAttributesList.add("firstName");
                        }

                        if (TextHelper.isEmpty(idProfile.getCompanyName())) {
                           updateNullAttributesList.add("companyName");
                        }

                        if (TextHelper.isEmpty(idProfile.getDepartment())) {
                           updateNullAttributesList.add("department");
                        }

                        if (TextHelper.isEmpty(idProfile.getLanguage())) {
                           updateNullAttributesList.add("language");
                        }

                        if (TextHelper.isEmpty(idProfile.getMobilPhoneNr())) {
                           updateNullAttributesList.add("mobilPhoneNr");
                        }

                        if (TextHelper.isEmpty(idProfile.getCity())) {
                           updateNullAttributesList.add("city");
                        }

                        if (TextHelper.isEmpty(idProfile.getCountry())) {
                           updateNullAttributesList.add("country");
                        }

                        if (TextHelper.isEmpty(idProfile.getZipCode())) {
                           updateNullAttributesList.add("zipCode");
                        }

                        if (TextHelper.isEmpty(idProfile.getState())) {
                           updateNullAttributesList.add("state");
                        }

                        if (TextHelper.isEmpty(idProfile.getAddress1())) {
                           updateNullAttributesList.add("address1");
                        }

                        idProfile.setUpdateNullAttributes(updateNullAttributesList.toArray(new String[0]));
                     }

                     // compareProfile carries only the user id. updateProfile returns the number
                     // of profiles it changed, and any failure inside it aborts the login with
                     // code 6.
                     ProfileUpdater profileUpdater = new ProfileUpdater(ctx, this.getServerContext());
                     IdProfile compareProfile = new IdProfile();
                     compareProfile.setUserIdId(sid.getUserIdId());

                     long modifiedProfileCount;
                     try {
                        modifiedProfileCount = profileUpdater.updateProfile(idProfile, compareProfile, conn);
                     } catch (Exception e) {
                        throw new SamlException("Could not update the IdProfile of ''" + sid.getSecSignId() + "' with the claims delivered by the identity provider: " + e.getMessage(), 6);
                     }

                     // Exactly one changed row is required. A count of 0, such as for a user id
                     // with no profile row, or of 2 stops the login.
                     if (1L != modifiedProfileCount) {
                        throw new SamlException("The update of the IdProfile of ''" + sid.getSecSignId() + "' with the claims delivered by the identity provider updated " + modifiedProfileCount + " rows instead of 1.", 6);
                     }

                     ServerLog.debug("Updated the profile of ''" + sid.getSecSignId() + "' with the claims delivered by the identity provider: " + " first name = '" + idProfile.getFirstName() + "', last name = '" + idProfile.getLastName() + "', department = '" + idProfile.getDepartment() + "'.");
                  }

                  // Uses the same target order as auto-onboarding, but reads the group attribute
                  // for the existing user id.
                  if (!hasTarget) {
                     OidcIdentityProv idp = oidcLoginHelper.getIdentityProvider();
                     if (idp != null && TextHelper.isNotEmpty(idp.getUrlAfterLogin())) {
                        targetforStore = idp.getUrlAfterLogin();
                     }

                     UserGroupAttributeService userGroupAttributeService = new UserGroupAttributeService(ctx, this.getServerContext());

                     try {
                        List<UserGroupAttribute> attributesListToDisplay = userGroupAttributeService.findAttributes(sid.getUserIdId(), "UrlAfterLogin", conn);
                        if (attributesListToDisplay.size() == 1) {
                           UserGroupAttribute tempAttribute = attributesListToDisplay.get(0);
                           String attrValue = tempAttribute.getAttributeValue();
                           if (!TextHelper.isEmpty(attrValue)) {
                              targetforStore = serverUrl + attrValue;
                           }
                        }
                     } catch (SQLException e) {
                        String errorMsg = "Could not fetch usergroup url during an identity broker login attempt. conflicted identity broker: '" + oidcLoginHelper.getIdentityProvider().getName() + "' with the configured client_id " + oidcLoginHelper.getIdentityProvider().getClientId() + "'. Errormessage: " + e.getMessage();
                        ServerLog.error(errorMsg);
                        throw new SamlException(errorMsg, 6);
                     }
                  }

                  try {
                     // The session is created for the stored identity name, not the username
                     // claim. The two can differ when the match came from the attribute search.
                     brokerSession = (IdentityBrokerSession) this.createSession(null, sid.getSecSignId(), 7, false);
                     brokerSession.setIdentityProvider(oidcLoginHelper.getIdentityProvider());
                     LdapDirectoryLookup ldapDirectoryLookup = new LdapDirectoryLookup(ctx, null);
                     OidcAttrSourceService oidcAttrSourceService = new OidcAttrSourceService(ctx, this.getServerContext());
                     // The attribute sources are read for this provider in the provider's own
                     // organisation.
                     List<OidcAttrSource> attrSources = oidcAttrSourceService.findAttrSources(oidcLoginHelper.getIdentityProvider().getProviderId(), oidcLoginHelper.getIdentityProvider().getOrgId(), conn);

                     // every attribute source is checked; the last directory that knows the user wins
                     for (OidcAttrSource attrSource : attrSources) {
                        try {
                           // Any failure while resolving a directory, including a null result,
                           // aborts the login instead of skipping that source.
                           LdapUser resolvedLdapUser = ldapDirectoryLookup.getActiveDirectory(attrSource.getDirectoryId(), oidcLoginHelper.getIdentityProvider().getOrgId(), conn);
                           if (resolvedLdapUser.containsUser(sid.getSecSignId())) {
                              ServerLog.debug("Found user " + sid.getSecSignId() + " in extLDAPDir with id " + resolvedLdapUser.getId() + " (" + resolvedLdapUser.getName() + "). Set as dir to use.");
                              brokerSession.setLdapDirectory(resolvedLdapUser.getId());
                           } else {
                              ServerLog.debug("User " + sid.getSecSignId() + " not found in extLDAPDir with id " + resolvedLdapUser.getId() + " (" + resolvedLdapUser.getName() + ") ");
                           }
                        } catch (Exception e) {
                           throw new SamlException("Could not get the active LDAP server to look up user details after the OIDC login.", 6, e);
                        }
                     }

                     // login runs only after every source has been checked, so the session logs in
                     // with the final directory choice.
                     Date loginDate = brokerSession.login(conn);
                     LoginHistoryService loginHistoryService = new LoginHistoryService(ctx, this.getServerContext());

                     try {
                        SecSignIDUse secSignIdUse = new SecSignIDUse();
                        secSignIdUse.setSecSignIdDbId(sid.getDbId());
                        secSignIdUse.setUseType(28L);
                        secSignIdUse.setComment("");
                        secSignIdUse.setIssuer(oidcLoginHelper.getIdentityProvider().getIssuer());
                        secSignIdUse.setMethod("OIDC");
                        secSignIdUse.setProviderName(oidcLoginHelper.getIdentityProvider().getDisplayName());
                        secSignIdUse.setIpAddress(this.getClientAddress().getHostAddress());
                        secSignIdUse.setUserAgent(this.getRequest().getUserAgent());
                        secSignIdUse.setUseDate(loginDate);
                        loginHistoryService.insert(secSignIdUse, conn);
                     } catch (DaoException | DatabaseException | SQLException e) {
                        ServerLog.logException(e);
                        ServerLog.error("Can't set login history for OIDC login of '" + sid + "'.");
                     }

                     List<ResultItem> cookiesList = new LinkedList<>();
                     cookiesList.add(brokerSession.getSessionCookie());
                     String redirectTarget = targetforStore;
                     // Resumes pending onboarding the same way as the auto-onboarding branch,
                     // using the found identity.
                     if (losp != null) {
                        if (!losp.isCompleted()) {
                           losp.assignSecSignId(sid, this, ctx, conn);
                        }

                        redirectTarget = (String) losp.finish(targetforStore, conn).get("sendredirect");
                     }

                     this.sendRedirect(redirectTarget, 303, cookiesList);
                  } catch (ConflictException | DaoException | SQLException e) {
                     String errorMsg = "Could not create a identity broker session to log in a user during an identity broker login attempt. conflicted identity broker: '" + oidcLoginHelper.getIdentityProvider().getName() + "' with the configured client_id " + oidcLoginHelper.getIdentityProvider().getClientId() + "'. Errormessage: " + e.getMessage();
                     ServerLog.error(errorMsg);
                     throw new SamlException(errorMsg, 6, e);
                  }
               }

               // Runs after the response has already been sent, for the session from any of the
               // three paths, including the interactive one. The session keeps a checker built
               // from this token response.
               if (oidcLoginHelper.isGraphLookupRequired() && oidcLoginHelper.getIdentityProvider().isAzureAd()) {
                  brokerSession.setGroupChecker(new AzureGroupChecker(identityProv.getTenantId(), ctx.getSystemSettings(), identityProv.getClientId(), identityProv.getClientSecret(), tokenResponse, useJdkUrlConnection));
               }
            } else {
               this.sendError(ErrorMessages.getText(ErrorMessages.getBundle(this.getLanguage()), 70000001), null, conn);
            }
         } else if (requestPath.isOnboardingDoneCall()) {
            ServerLog.debug("Processing an OpenID-IdentityBroker-Onboarding-Done call.");
            // Onboarding done reads the session id from the secsign-sessionid cookie. A missing
            // session aborts with a SamlException.
            String sessionid = this.getCookieValue("secsign-sessionid");
            OnboardingSession foundSession = this.findSession(sessionid, true);
            if (foundSession == null) {
               throw new SamlException("OpenID Connect Identity Broker onboarding done request did not find the session.", 6);
            }

            IdentityBrokerSession idbSession = (IdentityBrokerSession) foundSession;
            // The external user stored at interactive onboarding becomes the name for the new user
            // session.
            String identityProviderName = idbSession.getExternalUser();

            try {
               // A new logged-in session replaces the broker session, which is invalidated only
               // after the login succeeded. The redirect sets the new session's cookie. A
               // NullPointerException is handled the same way as a conflict.
               OnboardingSession userSession = this.createSession(null, identityProviderName, 7, false);
               userSession.login(conn);
               idbSession.invalidate();
               this.sendRedirect(targetforStore, 303, ListHelper.asList(new ResultItem[]{userSession.getSessionCookie()}));
            } catch (ConflictException | NullPointerException e) {
               String errorMsg = "Open ID Identity Broker OnBoarding Done Call encountered an error: " + e.getMessage();
               ServerLog.error(errorMsg);
               throw new SamlException(errorMsg, 2);
            }
         } else if (requestPath.isEnrollmentCall()) {
            ServerLog.debug("Processing an IdentityBroker-Enrollment call.");
            // Enrollment links the external user of the current broker session to the SecSignID
            // name the user typed into the secsignid parameter.
            SecSignIdDao sidDao = new SecSignIdDao(ctx, null);
            OnboardingSession currentSession = this.getCurrentSession();
            if (currentSession == null) {
               throw new SamlException("OpenID Connect Identity Broker onboarding done request did not find the session.", 6);
            }

            String identityProviderName = ((IdentityBrokerSession) currentSession).getExternalUser();
            String sidname = this.getParameterValue(new String[]{"secsignid"});
            SecSignID sid;

            // A database failure ends the broker session and queues a removal cookie before the
            // exception aborts the request.
            try {
               sid = sidDao.findByName(sidname, this.getEffectiveOrgId(), false, conn);
            } catch (SQLException | DatabaseException e) {
               ServerLog.logException(e);
               currentSession.invalidate();
               this.addResultItem(OnboardingSession.createRemovalCookie());
               throw new SamlException("Could not connect to database to find SecSign ID user.", 6);
            }

            // An unknown name shows error text 70000002 with that name and renders the onboarding
            // page again, so the user can retry within the same session.
            if (sid == null) {
               ServerLog.debug("SecSign ID '" + sidname + "' does not exists.");
               String error = ErrorMessages.formatText(this.getLanguage(), 70000002, new String[]{sidname});
               this.showError(error);
               OnboardingStartSession newSession = new OnboardingStartSession(this, conn);
               this.sendPage(newSession.render());
            } else {
               ServerLog.debug("Creating an authentication session for SecSign ID '" + sidname + "' in an Identity Broker authorization request call.");

               try {
                  // A new authenticating session for the typed name carries the external user
                  // forward. The result of startAuthenticationSession is assigned to the local
                  // currentSession before the enrollment page renders.
                  IdentityBrokerSession authSession = (IdentityBrokerSession) this.createSession(null, sidname, 7, true);
                  authSession.setExternalUser(identityProviderName);
                  currentSession = this.startAuthenticationSession(authSession, sidname, "SecSign ID Server", serverUrl, "SecSign ID IdentityBroker", "SecSign ID Server", true, true, conn);
               } catch (ConflictException e) {
                  // On a conflict, the current session is invalidated and a removal cookie queued
                  // before aborting, the same as on a database failure.
                  ServerLog.logException(e);
                  ServerLog.error("OpenID Connect Identity Broker request failed to create a log-in session for SecSign ID='" + sidname + "': " + e.getMessage());
                  currentSession.invalidate();
                  this.addResultItem(OnboardingSession.createRemovalCookie());
                  throw new SamlException("Could not link the extern user '" + identityProviderName + "' to the SecSignId '" + sidname + "'.", 6);
               }

               EnrollmentSession enrollmentSession = new EnrollmentSession(this, conn);
               this.sendPage(enrollmentSession.render());
            }
         } else if (requestPath.isAuthorizeDoneCall()) {
            ServerLog.debug("Processing an IdentityBrokerAuthorize Done call.");
            // Authorize done logs in the current session as it stands and redirects with its
            // cookie to the stored target.
            OnboardingSession currentSession = this.getCurrentSession();
            if (currentSession == null) {
               throw new SamlException("OpenID Connect Identity Broker Authorize done request did not find the session.", 6);
            }

            IdentityBrokerSession idbSession = (IdentityBrokerSession) currentSession;

            try {
               idbSession.login(conn);
               this.sendRedirect(targetforStore, 303, ListHelper.asList(new ResultItem[]{idbSession.getSessionCookie()}));
            } catch (ConflictException e) {
               ServerLog.logException(e);
               ServerLog.error("OpenID Connect Identity Broker request failed to create a log-in session for SecSign ID='" + idbSession.getSecSignIdName() + "': " + e.getMessage());
               throw new SamlException("Could not Log in User '" + idbSession.getSecSignIdName() + "' during OpenID Connect Identity Broker Authorize done request.", 6);
            }
         } else if (requestPath.isLogoutCall()) {
            ServerLog.debug("Processing an IdentityBroker Logout call.");
            // Logout goes on only for a broker session found through the secsign-server-session-id
            // cookie. Any other session type, or none, gets a redirect to the server URL followed
            // by an exception, which processBrokerRequest then handles with a rollback.
            String oidcLogoutSessionId = this.getCookieValue("secsign-server-session-id");
            OnboardingSession logoutSession = this.findSession(oidcLogoutSessionId, false);
            if (!(logoutSession instanceof IdentityBrokerSession)) {
               this.sendRedirect(serverUrl, 303, null);
               throw new SamlException("Abort Logout process due to having no active Identitybroker Session.", 6);
            }

            // The organisation for the provider lookup comes from the session's user, falling back
            // to the provider stored in the session. If both are missing it stays null.
            Long orgId = null;
            UserId user = logoutSession.getUserId();
            if (user != null) {
               orgId = user.getOrgId();
            } else {
               OidcIdentityProv idp = ((IdentityBrokerSession) logoutSession).getIdentityProvider();
               if (idp != null) {
                  orgId = idp.getOrgId();
               }
            }

            ServerLog.debug("Session in IdentityBroker Logout Call is IdentityBrokerSession");
            String idpName = requestPath.getPath().substring("OpenIDIdentityBrokerLogout/".length());
            OidcLoginHelper oidcLoginHelper = new OidcLoginHelper(idpName, orgId);
            String endSessionUrl = oidcLoginHelper.getEndSessionUrl(conn);
            // A trailing slash is added to the end-session URL if it lacks one. The local session
            // is invalidated before the browser is sent there.
            endSessionUrl = TextHelper.ensureSuffix(endSessionUrl, "/");
            logoutSession.invalidate();
            this.sendRedirect(endSessionUrl, 303, null);
         }

      }
   }

   // 8 random characters from digits 1-9 and lower case letters without i, l and o
   private static String generateRandomId() {
      // Each position draws one of 32 values from the shared generator, so eight positions give
      // 32^8, about 1.1 trillion, possible codes.
      Random random = AppContext.getRandom();
      int i = 8;
      char[] characters = new char[8];

      for (int pos = 0; pos < i; ++pos) {
         int number = random.nextInt(32);
         char character;
         // The value ranges map to ASCII by offset: 0-8 to '1'-'9', 9-16 to 'a'-'h', 17-18 to
         // 'j'-'k', 19-20 to 'm'-'n', and 21-31 to 'p'-'z'. For example, 20 gives 109+20-9-8-2 =
         // 110, which is 'n'.
         if (number < 9) {
            character = (char) (49 + number);
         } else if (number < 9 + 8) {
            character = (char) (97 + number - 9);
         } else if (number < 9 + 8 + 2) {
            character = (char) (106 + number - 9 - 8);
         } else if (number < 9 + 8 + 2 + 2) {
            character = (char) (109 + number - 9 - 8 - 2);
         } else {
            character = (char) (112 + number - 9 - 8 - 2 - 2);
         }

         characters[pos] = character;
      }

      return new String(characters);
   }
}
