/*
 * Serves PIN accounts over REST and renders them as HTML pages. doGet lists accounts or loads one
 * by path id, doPost creates an account or applies one of three updates chosen by the "update"
 * parameter, and doDelete removes accounts along with their dependent rows and user ids. Each
 * operation checks a named right with isAllowed and throws ConflictException with 403 when it is
 * missing. The GET results are stored in responseData, which buildPage then reads: it uses the
 * same hasPathId test as doGet to pick the list or the details template, so each view expects the
 * map shape that the matching GET branch produced.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import welroren.mobile.bo.AccessToken;
import welroren.mobile.bo.PluginReg;
import welroren.pintan.bo.Pin;
import welroren.pintan.bo.PinError;
import welroren.pintan.bo.ReqChangePin;
import welroren.pintan.bo.ReqCreateAccount;
import welroren.pintan.bo.ResCreateAccount;
import welroren.user.bo.UserGroup;
import welroren.user.bo.UserId;
import welroren.user.bo.UserStatus;

/**
 * REST resource for PIN accounts: lists, shows, creates, updates and deletes PIN accounts
 * and builds the list and details views.
 */
public class PinAccountResource extends RestResource {


  /**
   * Base path shared by pinAccountUrl; an account's URL is this path, a slash and the id.
   */
  private static String pinAccountBasePath = "/rest/v1/PINAccount";

  public static String pinAccountUrl(Object pinAccountId) {

    // Objects.toString turns a null id into "", which yields the base path with a trailing slash.
    return pinAccountBasePath + "/" + Objects.toString(pinAccountId, "");
  }

  /**
   * Handle REST GET requests to list PIN accounts, OR to get details of a single PIN accounts
   *
   * @param appContext
   * @param connection      infra db connection
   */

  @Override
  protected void doGet(AppContext appContext, Connection connection)
      throws SQLException,
      DatabaseException,
      ConflictException {
    // A path id selects the details of one account; without one, the filtered and paged list is
    // returned.
    if (hasPathId()) {
      // get details of PIN account
      responseData = getPinAccount(
          getPathParamAsLong(0),  appContext, connection);
    } else {
      // get list of PIN accounts
      responseData = listPinAccounts( appContext, connection);
    }
  }

  /**
   * Handles REST POST requests to create or update a pin account.
   *
   * @param appContext
   * @param connection      infra db connection
   */

  @Override
  protected void doPost(AppContext appContext, Connection connection)
      throws SQLException,
      DatabaseException,
      ConflictException {
    if (hasPathId()) {
      // PIN account details view, update pin account
      Long pinAccountId = getPathParamAsLong(0);
      // The "update" parameter picks which part of the account to change; a missing or unknown
      // value matches no branch, so nothing is changed and responseData is not set.
      final String paramName = getParameter("update");
      if ("status".equals(paramName)) {
        // update status of the pin account
        updatePinAccountStatus(pinAccountId, appContext, connection);
      } else if ("groups".equals(paramName)) {
        // update groups of the pin account
        updatePinAccountGroups(pinAccountId, appContext, connection);
      } else if ("pin".equals(paramName)) {
        // update the PIN of the pin account
        final String pin = getParameter("pin");
        // Only the new PIN is passed; updatePinAccount reads the account id from the first path
        // parameter itself, and the null name argument is not used there.
        updatePinAccount(null, pin, appContext, connection);
      }
    } else {
      // list of pin accounts view
      // create pin account
      responseData = createPinAccount( appContext, connection);
    }
  }

  /**
   * Handle the REST DELETE requests
   *
   * @param appContext
   * @param connection      infra db connection
   */

  @Override
  protected void doDelete(AppContext appContext, Connection connection)
      throws SQLException,
      DatabaseException,
      ConflictException {
    // Deletion needs ids in the path; getLongIds(0) supplies the ids from the first path parameter
    // and all of them are deleted in order.
    if (hasPathId()) {
      // delete pin account
      deletePinAccountsByIds(getLongIds(0),
          appContext, connection);
    } else {
      throw invalidPathException();
    }
  }

  /**
   * Gets the list PIN accounts
   *
   * @param appContext
   * @param connection
   * @throws SQLException
   * @throws ConflictException
   */
  private Map<String, Object> listPinAccounts( AppContext appContext, Connection connection) throws SQLException, ConflictException {
    if (! isAllowed("welroren.secsignid.rest.v1.PINAccount.getPINAccountList", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to get list of pin accounts.", 403);
    }
    // Start time for the duration that is logged at the end of the method.
    final long t0 = System.currentTimeMillis();

    // The result Map
    final Map<String, Object> result = new LinkedHashMap<String, Object>();

    // Retrieve possible search filters from request
    String name = getParameter("name");
    // The name filter is lowercased before use, and the filter text is built only for the final
    // log line.
    final boolean filterByName = StringUtil.isNotEmpty(name);
    StringBuilder filter = null;
    if (filterByName) {
      name = name.toLowerCase();
      filter = new StringBuilder("'name=" + name + "'");
    }
    Long filterStatus = null;
    String filterStatusAsString = getParameter("status");
    // Blank or whitespace-only status values are treated as no status filter.
    filterStatusAsString = StringUtil.trimToNull(filterStatusAsString);
    if (filterStatusAsString != null) {
      // Long.decode also accepts hex ("0x1F") and leading-zero octal forms; a malformed value
      // throws NumberFormatException out of the request.
      filterStatus = Long.decode(filterStatusAsString);
      if (filter == null) {
        filter = new StringBuilder();
      }
      // Filter parts are appended without a separator, so name "bob" and status 2 log as
      // 'name=bob''status=2'.
      filter.append("'").append("status").append("=").append(filterStatus).append("'");
    }

    // A null value means the plugin-account condition is not applied at all; true and false each
    // add a different condition on the "PLUGIN_%" prefix.
    Boolean showshadowonlyParam = getBooleanParameter("showpluginaccounts");

    // Maximum number of results to return
    Long entityMaxNumber = getMaxListLength();
    // Index of the first result to return
    Long entityStartIndex = getStartIndex();
    String sortBy = getSortBy("ExtAccountName");
    boolean sortOrder = isSortAscending(false);

    /*
     * Query the BOs for list of PIN
     */
    PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
    Pin pinPattern = new Pin();
    // The query is restricted to the organization of the current request.
    pinPattern.setOrgId(getOrgId());
    if (filterByName) {
      try {
        pinPattern.addWhereFunctionPattern("ExtAccountName", 23);
        // The lowercased name is wrapped in '%' on both sides, so "Bob" becomes the pattern
        // "%bob%".
        pinPattern.addPatternCondition("ExtAccountName", 5,
            '%' + name + '%');
      } catch (DaoException e) {
        throw internalErrorException(
            "Cannot set pattern condition for PIN pattern",
            e);
      }
    }
    if (showshadowonlyParam != null) {
      try {
        Pin p = pinPattern;
        // With a name filter active, the plugin condition is built on a separate Pin and joined
        // with addAndPattern so both conditions apply to the same column; otherwise it is added
        // directly to pinPattern.
        if (filterByName) {
          p = new Pin();
        }
        if (BooleanUtil.isTrue(showshadowonlyParam)) {
          p.addPatternCondition("ExtAccountName", 5, "PLUGIN_%");
        } else {
          p.addPatternCondition("ExtAccountName", 14, "PLUGIN_%");
        }
        if (filterByName) {
          pinPattern.addAndPattern(p);
        }
      } catch (DaoException e) {
        throw internalErrorException(
            "Cannot set pattern condition for PIN pattern",
            e);
      }
    }

    if (filterStatus != null) {
      // A nested select on userStatus rows of the requested status type; the second UserStatus
      // with only userIdId set is its select list, so the account's userIdId is matched against
      // that nested result.
      UserStatus us = new UserStatus();
      us.setTableNameForNestedSelect("userStatus");
      us.setUserStatusTypeId(filterStatus);

      UserStatus selectOnlyUserId = new UserStatus();
      selectOnlyUserId.setUserIdId(1L);
      us.setSelectListPattern(selectOnlyUserId);
      try {
        pinPattern.addPatternCondition("userIdId",
            12, us);
      } catch (DaoException e) {
        throw internalErrorException(
            "Cannot set pattern condition for PIN pattern",
            e);
      }
    }

    // Set the sort order for the request
    pinPattern.setSortOrder(
        sortBy.trim() + " " + (sortOrder ? "ASC" : "DESC"));
    if (null != entityMaxNumber) {
      long maxNr = entityMaxNumber.longValue();
      if (null != entityStartIndex) {
        // Paging is done in memory by skipping rows, so the fetch limit is page size plus start
        // index; for size 20 and start 40, 60 rows are read and the first 40 skipped.
        maxNr += entityStartIndex.longValue();
      }
      pinPattern.setMaxBoNr(maxNr);
    }

    final List<Pin> pins = pinService.select(pinPattern, connection);

    long overallNum = 0;
    // Reaching the fetch limit means more rows may exist, so a separate count query without limit
    // or sort gives the true total; otherwise the rows read are the total.
    if ((null != entityMaxNumber && (entityMaxNumber.longValue() <= pins.size()))) {
      // Reset the maximum number of retrieved BOs for the overall count query
      pinPattern.setMaxBoNr(0L);
      pinPattern.setSortOrder(null);
      try {
        overallNum = pinService.count(pinPattern, connection);
      } catch (final Exception e) {
        AppLog.error(e);
        // If counting fails, the number of rows read is used as the total so the listing still
        // succeeds.
        overallNum = pins.size(); 
      }
      final String msg = "The query for PIN accounts has " + overallNum + " results but only the first "
          + entityMaxNumber.longValue()
          + " will be returned.";
      AppLog.debug(msg);
    } else {
      overallNum = pins.size();
    }

    long startIx = 0;
    if (null != entityStartIndex) {
      // A start index beyond the total is moved to the first item of the last page, for example
      // total 45 and page size 20 give 45/20*20 = 40; a negative index becomes 0.
      if (entityStartIndex.longValue() > overallNum) {
        // the given start index is bigger than the number of overall
        // results. => use the start index of the last result page
        Long val = entityMaxNumber == null ? defaultListLength
            : entityMaxNumber;
        entityStartIndex = Long.valueOf((overallNum / val.longValue())
            * val.longValue());
      } else {
        if (entityStartIndex.longValue() < 0) {
          entityStartIndex = Long.valueOf(0);
        }
      }
      startIx = entityStartIndex.longValue();
    }

    // Now get the information for each matching result
    if (!pins.isEmpty()) {
      long i = 0;
      for (final Pin pin : pins) {
        // Rows before the start index are counted but not output, which implements the page
        // offset.
        if (i >= startIx) {
          final Map<String, Object> listItem = new HashMap<>();
          listItem.put("id", pin.getId());
          listItem.put("useridid", pin.getUserIdId());
          listItem.put("name", pin.getExtAccountName());
          // Every list item carries the constant type 4.
          listItem.put("type", 4L);

          Map<String, Object> status = null;
          try {
            status = getUserStatus(
                pin.getUserIdId(),
                false, appContext, connection);
          } catch (Exception e) {
            // A failed status lookup is logged and the item is still listed with a null status,
            // which buildListView replaces with empty values.
            AppLog.error(e);
          }
          listItem.put("status", status);
          // Items are keyed by the account id as a string in the same map that may also hold the
          // list metadata below.
          result.put(String.valueOf(pin.getId()), listItem);
        }

        i++;
        // Progress is logged every 200 rows read.
        if (i % 200 == 0) {
          AppLog.debug("So far " + i + " PIN accounts search results match the query.");
        }
      }
    }
    // The metadata entries share the result map with the account items; buildListView tells them
    // apart by type.
    if (includeListInfo()) {
      result.put("overallResultCount", overallNum);
      result.put("resultListMaxLen", entityMaxNumber);
      result.put("resultListStartIndex", entityStartIndex);
    }

    // Output performance information
    {
      final long t3 = System.currentTimeMillis();
      // Elapsed time since t0, logged together with the filter text when any filter was given.
      final long dtt = t3 - t0;
      if (filter != null) {
        AppLog.info("REST '" + getResourceName() + "' in " + dtt
            + " milliseconds processed with filter " + filter);
      } else {
        AppLog.info("REST '" + getResourceName() + "' in " + dtt
            + " milliseconds processed with no filter.");
      }
    }
    return result;
  }

  /**
   * Gets the details of a PIN account
   *
   * @param pinAccountId
   * @param appContext
   * @param connection
   * @throws ConflictException
   * @throws DatabaseException
   */
  private Map<String, Object> getPinAccount(Long pinAccountId, AppContext  appContext, Connection connection) throws ConflictException, SQLException, DatabaseException {
    if (! isAllowed("welroren.secsignid.rest.v1.PINAccount.getPINAccountDetails", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to get details of pin account.", 403);
    }
    // The request is kept to check later whether only the groups were asked for.
    HttpRequestWrapper req = getRequest();

    PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
    Pin p;
    try {
      p = pinService.getPin(pinAccountId, getOrgId(),connection);
    } catch (Exception e) {
      // Any failure while looking up the account in the current organization is reported as 404.
      throw new ConflictException("PIN account could not be found", 404, e);

    }
    // Access is also checked against the user behind the PIN account, not only against the right
    // checked above.
    this.checkAccess(
        getUserInfo(p.getUserIdId(), true,  appContext, connection));

    final Map<String, Object> result = toMap(p);

    // get the group details
    final List<UserGroup> usGrps = DaoFactory.get(
        UserGroupDao.class).getUserGroups(
            p.getUserIdId(),
            false,
            true,
        connection);
    // Groups are keyed by name, so two groups with the same name leave only the last one in the
    // map.
    final Map<String, Object> grupInfo = new HashMap<>();
    for (UserGroup ug : usGrps) {
      Map<String, Object> rdInfo = toMap(ug, connection);
      grupInfo.put(
          ug.getName(),
          rdInfo);
    }
    // With a "groups" parameter, only the group map is returned, without the account fields or
    // status.
    if (req.hasParameter("groups")) {
      // only the groups are requested
      return grupInfo;
    } else {
      result.put("groups", grupInfo);
      result.put(
          "status",
          getUserStatus(p.getUserIdId(), true, appContext, connection));
    }
    return result;

  }

  /**
   * Creates the pin account
   *
   * @param appContext
   * @param connection
   * @throws ConflictException
   */
  private Map<String, Object> createPinAccount( AppContext appContext, Connection connection) throws ConflictException {
    if ( !isAllowed("welroren.secsignid.rest.v1.PINAccount.createPINAccount", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to create pin account.", 403);
    }
    try {
      String pinAccountName = getParameter("name");
      String password = getParameter("pin");
      Long orgId = getOrgId();

      UserId userId = new UserId();
      // The account is created on behalf of the current user, in the organization of the request.
      userId.setId(getCurrentUserIdId());
      ReqCreateAccount reqCreateAccount = new ReqCreateAccount();
      reqCreateAccount.setAccount(pinAccountName);
      reqCreateAccount.setPIN(password);
      // The organization's short name is part of the create request.
      String orgShortName = appContext.getOrgShortName(orgId, connection);
      reqCreateAccount.setOrgShortName(orgShortName);
      PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
      ResCreateAccount resCreateAccount = pinService.createAccount(connection, userId, orgId, reqCreateAccount);
      // The create result is checked before its PIN is converted into the response map.
      this.checkCreateResult(resCreateAccount);
      return toMap(resCreateAccount.getPin());
    } catch (Exception exception) {
      // Any failure in creation, including the result check, is reported as 500 with the cause's
      // message.
      throw new ConflictException("PIN account cannot be created: " + exception.getMessage(), 500, exception);
    }
  }

  /**
   * Updates the PIN of a PIN account
   *
   * @param pinAccountName
   * @param password        the new PIN
   * @param appContext
   * @param connection
   * @throws ConflictException
   */
  private void updatePinAccount(String pinAccountName, String password,  AppContext appContext, Connection connection) throws ConflictException {
    if (!isAllowed("welroren.secsignid.rest.v1.PINAccount.updatePINAccount", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to update pin account.", 403);
    }
    try {
      HttpRequestWrapper req = getRequest();
      // Without an auth token on the request, the method returns without changing anything or
      // reporting an error.
      if (req.getAuthToken()==null) {
        return;
      }
      PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
      // The account id comes from the first path parameter, so this update targets the account in
      // the URL.
      Long pinAccountId = getPathParamAsLong(0);
      // A null or empty PIN leaves the account unchanged.
      if (password != null && !password.isEmpty()) {
        Pin p = pinService.getPin(pinAccountId, getOrgId(), connection);

        UserId userId = new UserId();
        // The PIN is changed through the user id that owns the PIN account.
        userId.setId(p.getUserIdId());
        ReqChangePin reqChangePin = new ReqChangePin();
        reqChangePin.setNewPIN(password);
        pinService.changePin(connection, userId, reqChangePin, false);
      }
    } catch (Exception exception) {
      throw new ConflictException("PIN account cannot be updated: " + exception.getMessage(), 500, exception);
    }
  }

  /**
   * Updates status of a PIN account
   *
   * @param pinAccountId
   * @param appContext
   * @param connection
   * @throws ConflictException
   * @throws DatabaseException
   */
  private void updatePinAccountStatus(Long pinAccountId, AppContext appContext, Connection connection) throws ConflictException, SQLException, DatabaseException {
    if (!isAllowed("welroren.secsignid.rest.v1.PINAccount.updatePINAccountStatus", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to update pin account status.", 403);
    }

    PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
    Pin p = pinService.getPin(pinAccountId, getOrgId(), connection);

    // Integer.parseInt throws NumberFormatException for a missing or non-numeric status parameter.
    final int newStatus = Integer.parseInt(getParameter("status"));
    String justification = getParameter("justification");
    // The justification is normalized before it is passed with the status change.
    justification = StringUtil.normalize(justification);

    AppLog.info("Update user status for pin account" + "  '" + p.getExtAccountName() + "' to "
        + UserStatus.getUserStatusAsString(newStatus) + ".");
    // The status change is applied to the account's underlying user id.
    updateUserStatus(
        p.getUserIdId(),
        null,
        null,
        newStatus,
        justification, appContext, connection);
    // The account name is recorded in the audit log after the status change.
    AuditLog.record(p.getExtAccountName());
  }

  /**
   * Updates user groups of PIN accounts
   *
   * @param pinAccountId
   * @param appContext
   * @param connection
   * @throws ConflictException
   * @throws DatabaseException
   */
  private void updatePinAccountGroups(Long pinAccountId, AppContext appContext, Connection connection) throws ConflictException, SQLException, DatabaseException {
    if (!isAllowed("welroren.secsignid.rest.v1.PINAccount.updatePINAccountRole", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to update groups of pin account.", 403);
    }

    PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
    Pin p = pinService.getPin(pinAccountId, getOrgId(), connection);

    AppLog.info("Update user role for pin account" + "  '" + p.getExtAccountName() + "'.");
    // The group update is built from all request parameters for the account's user id.
    updateUserGroups(createGroupUpdate(p.getUserIdId(), getParameters()), appContext, connection);
    AuditLog.record(p.getExtAccountName());
  }

  /**
   * Deletes list of PIN accounts
   *
   * @param ids
   * @param appContext
   * @param connection
   * @throws ConflictException
   * @throws SQLException
   */
  private void deletePinAccountsByIds(Long[] ids, AppContext appContext, Connection connection) throws ConflictException, DatabaseException, SQLException {
    if (!isAllowed("welroren.secsignid.rest.v1.PINAccount.deletePINAccount", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to delete pin account.", 403);
    }

    // req param is null
    if (ids == null) {
      return;
    }
    
    // The DAOs are created once and reused for every id in the loop.
    UserDao userDao = new UserDao(appContext, getRequestContext ());
    PinAccountService pinService = new PinAccountService(appContext, getRequestContext ());
    PinErrorDao pinErrorDao = new PinErrorDao(appContext, getRequestContext ());
    PluginRegDao pluginRegDao = new PluginRegDao(appContext, getRequestContext ());
    AccessTokenDao accessTokenDao = new AccessTokenDao(appContext, getRequestContext ());
    // Remove the PIN accounts one by one
    for (int i = 0; i < ids.length; i++) {
      final Long pinId = ids[i];
      // the PIN account must belong to the current organization
      Pin orgPin;
      try {
        // Looking the PIN up with the current org id confines deletion to accounts of that
        // organization; a failed lookup is 404 and a null result is a not-found error.
        orgPin = pinService.getPin(pinId, getOrgId(), connection);
      } catch (Exception e) {
        throw new ConflictException("PIN account could not be found", 404, e);
      }
      if (orgPin == null) {
        throw notFoundException("PINAccount", pinId);
      }
      // get the pair of pin and user id
      CachedImage<Pin, UserId> pair = pinService.getPinAndUserId(pinId, connection);
      if (pair == null) {
        throw notFoundException("PINAccount", pinId);
      }
      // logic to delete a PIN account
      // 1. delete pin error for this pin account
      // 2. delete plugin reg for this pin account
      // 3. delete access token for this pin account
      // 4. delete the pin account
      // 5. delete the user id belonging to the pin account

      PinError pinError = new PinError();
      pinError.setPinId(pinId);
      // Dependent PinError, PluginReg and AccessToken rows are removed by pin id before the PIN
      // row; their counts are only logged, and zero is accepted.
      long deletedPinErrNo = pinErrorDao.delete(pinError, connection);
      String msg = "Deletes " + deletedPinErrNo
          + " entries in PinError to delete PIN accounht with ID '" + pinId + "'.";
      AppLog.debug(msg);

      PluginReg pluginReg = new PluginReg();
      pluginReg.setPinId(pinId);
      long deletedPluginReg = pluginRegDao.delete(pluginReg, connection);
      msg = "Deletes " + deletedPluginReg
          + " entries in PluginReg to delete PIN accounht with ID '" + pinId + "'.";
      AppLog.debug(msg);

      AccessToken accessToken = new AccessToken();
      accessToken.setPinId(pinId);
      long deletedAccessToken = accessTokenDao.delete(accessToken, connection);
      msg = "Deletes " + deletedAccessToken
          + " entries in AccessToken to delete PIN accounht with ID '" + pinId + "'.";
      AppLog.debug(msg);

      // Delete the PIN
      Pin pinPattern = new Pin();
      pinPattern.setId(pinId);
      long deletedPin = pinService.delete(pinPattern, connection);
      // Exactly one PIN row must be removed; zero is not-found and more than one is a 500 error.
      // An error ends the loop, after the ids before it have been processed on this connection.
      if (deletedPin == 0) {
        throw notFoundException("Pin", pinId);
      } else if (deletedPin > 1) {
        throw new ConflictException("Cannot delete PIN account. Deleted " + deletedPin
            + " number of PIN accounts for ID '" + pinId + "'. Must be exactly 1!", 500);
      }
      // delete the user id
      UserId userId = pair.getSecond();
      UserIdSelector userIdSelector = new UserIdSelector();
      // The user id is narrowed from Long to int for the selector.
      userIdSelector.setUserId(userId.getId().intValue());
      try {
        userDao.deleteBySelector(userIdSelector, connection);
      } catch (DaoException e) {
        throw internalErrorException(
            "Could not delete the UserID belonging to the removed PIN with ID '" + pinId + "'", e);
      }

      Pin p = pair.getFirst();
      // The audit entry uses the account name read before the deletion.
      AuditLog.record(p.getExtAccountName());
    }
  }

  @Override
  public StringBuilder buildPage() {
    // Uses the same path test as doGet, so the view matches the shape of responseData.
    if (hasPathId()) {
      return buildDetailsView();
    } else {
      return buildListView();
    }
  }

  /**
   * Creates list view of the PIN accounts
   */
  private StringBuilder buildListView() {
    StringBuilder view = startListView("pinaccount");
    // get the status legend
    Map<String, Object> legendKeys = new HashMap<>();
    // The status legend is filled from the whole responseData.
    StringUtil.fillTemplate(view, getStatusLegend(legendKeys, responseData));

    List<String> pinAccountKeys = new ArrayList<>(responseData.keySet());

    StringBuilder list = loadTemplate("pattern/pattern_pinaccount_listitem.html");
    StringBuilder listBuilder;
    for (String pinAccountKey : pinAccountKeys) {
      final Object value = responseData.get(pinAccountKey);
      // Only HashMap values are account items; the Long list metadata entries are skipped.
      if (value instanceof HashMap) {
        @SuppressWarnings("unchecked")
        Map<String, Object> pinAccount = (Map<String, Object>) value;
        Map<String, String> listItem = toTemplateKeys(pinAccount);
        @SuppressWarnings("unchecked")
        Map<String, Object> userStatus = (Map<String, Object>) pinAccount.get("status");
        // An account whose status could not be read is listed with an empty one.
        if (userStatus == null) {
          // Placeholder status for items whose status lookup failed.
          userStatus = Map.<String, Object>of("statusid", "", "status", "");
        }
        addStatusKeys(
            listItem,
            userStatus);
        // Marks the item as shadow when the status map has a non-null "shadow" entry.
        listItem.put("%shadowuserstatus%",
            Boolean.toString(userStatus.get("shadow") != null));
        // Each item fills a fresh copy, so the loaded item template stays unfilled for the next
        // account.
        listBuilder = new StringBuilder(list);
        StringUtil.fillTemplate(listBuilder, listItem);
        view.append(listBuilder);
      }
    }
    // The closing template is appended after all items.
    list = loadTemplate("pattern/pattern_listview_end.html");
    view.append(list);

    return view;
  }

  /**
   * PIN accounts details view page.
   */
  private StringBuilder buildDetailsView() {
    StringBuilder view = loadTemplate("pattern/pattern_pinaccount_details.html");
    // Top-level account fields are filled first; the groups and status sub-views are then rendered
    // and put in place of %groupsitem% and %statusitem%.
    StringUtil.fillTemplate(view, toTemplateKeys(responseData));

    StringBuilder group = GroupsView.build(this,
        (Map<String, Object>) responseData.get("groups"));
    StringBuilder status = buildStatusView(
        (Map<String, Object>) responseData.get("status"));
    Map<String, String> keysMap = new HashMap<>();
    keysMap.put("%groupsitem%", group.toString());
    keysMap.put("%statusitem%", status.toString());
    StringUtil.replaceKeys(view, keysMap, false);

    return view;
  }
}
