package welroren.secsignersigg;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import welroren.bo.OrgConfig;

/**
 * Handles getting and updating the dashboard settings (the organization theme configuration)
 * for a given org id or for the current org of the user.
 */
public class DashboardSettingsResource extends AbstractPage {

  @Override
  protected Set<Integer> getSupportedIds() {
    return supportedIds;
  }

  @Override
  protected void doGet(AppContext appContext, Connection connection)
      throws ConflictException {
    if (!hasRight(
        "welroren.secsignid.rest.custom.v1.DashboardSettings.getDashboardSettings")) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to get details of a organization theme configuration.",
          403);
    }

    // One path parameter addresses an explicit org and needs checkOrgAccess before reading. No
    // parameter uses the user's current org. Anything more is rejected.
    if (getPathParamCount() == 1) {
      checkOrgAccess(
          appContext,
          connection);
      Long orgId = getPathParamAsLong(0);
      responseData = loadDashboardSettings(orgId, appContext, connection);

    } else if (getPathParamCount() == 0) {
      responseData = loadDashboardSettings(
          getOrgId(), appContext, connection);

    } else {
      throw invalidPathException();
    }
  }

  @Override
  protected void doPost(AppContext appContext, Connection connection)
      throws SQLException, DatabaseException, ConflictException {
    if (!hasRight(
        "welroren.secsignid.rest.custom.v1.DashboardSettings.updateDashboardSettings")) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to update details of a organization theme configuration.",
          403);
    }
    if (getPathParamCount() == 1) {
      checkOrgAccess(
          appContext,
          connection);
      Long orgId = getPathParamAsLong(0);
      saveDashboardSettings(
          orgId, getParameters(), appContext, connection);

    } else if (getPathParamCount() == 0) {
      saveDashboardSettings(
          getOrgId(), getParameters(), appContext, connection);

    } else {
      throw invalidPathException();
    }
  }

  @Override
  protected void doDelete(AppContext appContext, Connection connection)
      throws ConflictException {
    // DELETE is never supported on the dashboard settings.
    throw methodNotAllowedException();
  }

  /**
   * Get the details of a organization theme configuration
   *
   * @param orgId the id of the organization
   * @return the configuration as map
   */
  private Map<String, Object> loadDashboardSettings(
      Long orgId,
      AppContext appContext,
      Connection connection)
      throws ConflictException {

    // Validate the current user is allowed to get a organization theme configuration
    if (! isAllowed("welroren.secsignid.rest.custom.v1.DashboardSettings.getDashboardSettings", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to get details of a organization"
              + " theme configuration.", 403);
    }
    
    // Both hasRight in doGet and isAllowed above must pass before the configuration is read.
    OrgConfig config = appContext.getOrg(orgId).loadConfig(connection);

    return toMap(config);
  }

  /**
   * Save a organization theme configuration
   *
   * @param orgId      the id of the organization
   * @param parameters the request parameters
   * @param connection infra db connection
   */
  private void saveDashboardSettings(
      Long orgId,
      Map<String, Object> parameters,
      AppContext appContext,
      Connection connection)
      throws ConflictException, SQLException, DatabaseException {

    // Validate the current user is allowed to save a organization theme configuration
    if (! isAllowed("welroren.secsignid.rest.custom.v1.DashboardSettings.updateDashboardSettings", appContext, connection)) {
      throw new ConflictException(
          "User '" + currentUser.getUserName() + "' is not allowed to get details of a organization"
              + " theme configuration.", 403);
    }
    
    // When the target org is the user's own context org, no separate org access check is required.
    if (!BooleanUtil.equal(
        orgId,
        getOrgId())) {
      checkOrgAccess(
          appContext,
          connection);
    }

    // An absent baseurl key passes this check. Only a key that is present with a null or empty
    // value is rejected, with 400.
    if (parameters.containsKey("baseurl") && StringUtil.isEmpty(
            MapUtils.getString(
                    parameters,
                    "baseurl"))) {
      // baseurl = null or empty
      throw new ConflictException("The base url cannot be empty or null.", 400);
    }

    OrgConfig config;
    try {
      config = LoginTextSetter.createConfig(parameters);
    } catch (ConfigException e) {
      // Invalid settings are reported as a bad request carrying the ConfigException detail.
      // Failures during the update itself become internal errors.
      throw badRequestException(e.getDetail(), e);
    }
    final LoginTextSetter loginTextSetter = new LoginTextSetter(appContext, getRequestContext());
    // The org id is set after createConfig, so it comes from the path or context and overrides
    // anything the parameters put into the config.
    config.setOrgId(orgId);

    try {
      loginTextSetter.update(config, connection);
    } catch (MalformedURLException | DaoException e) {
      throw internalErrorException("Cannot update org config", e);
    }
    // This is only reached after a successful update. Every failure above throws before the org
    // reloads its configuration.
    appContext.getOrg(orgId).reloadConfig(connection);
  }
}
