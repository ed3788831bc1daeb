package welroren.secsignersigg;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import welroren.bo.OrgConfig;

/** Writes an organisation's dashboard and login settings (OrgConfig). */
public class LoginTextSetter {

   private final OrgConfigDao dao;

   public LoginTextSetter(AppContext appContext, ReaderOptions options) {
      this.dao = new OrgConfigDao(appContext, options);
   }

   /** The settings the map names (keys are the attribute names, case ignored). */
   public static OrgConfig createConfig(Map<String, Object> parameters) throws ConfigException {
      OrgConfig config = ResponseReader.readInto(parameters, new OrgConfig());
      config.setId(null);
      return config;
   }

   /**
    * Stores the settings as those of their organisation (replacing the stored ones); a base URL
    * must be an absolute URL.
    */
   public void update(OrgConfig config, Connection connection) throws MalformedURLException, DaoException {
      if (config.getBaseUrl() != null) {
         try {
            new URI(config.getBaseUrl()).toURL();
         } catch (URISyntaxException | IllegalArgumentException e) {
            throw new MalformedURLException("Invalid base url " + config.getBaseUrl());
         }
      }
      try {
         save(config, connection);
      } catch (SQLException e) {
         throw new DaoException("Cannot store the settings of org " + config.getOrgId() + ": " + e.getMessage(), e);
      }
   }

   /** Updates the organisation's stored settings with the values set, or stores them as its first. */
   private void save(OrgConfig config, Connection connection) throws SQLException, DaoException {
      OrgConfig condition = new OrgConfig();
      condition.setOrgId(config.getOrgId());
      if (dao.update(config, condition, connection) == 0) {
         dao.insert(config, connection);
      }
   }

   /** The organisation's stored settings, or null (also when they cannot be read). */
   private static OrgConfig find(Long orgId) {
      OrgConfig example = new OrgConfig();
      example.setOrgId(orgId);
      try (Connection connection = AppContext.getInstance().openConnection()) {
         List<OrgConfig> found = new OrgConfigDao(AppContext.getInstance(), new ReaderOptions()).selectByExample(example, connection);
         return found.isEmpty() ? null : found.get(0);
      } catch (SQLException e) {
         Logger.error(e, "Cannot read the settings of org " + orgId);
         return null;
      }
   }

   /** The name of the service the organisation's users sign in to (its service name), or null. */
   public static String getLoginText(Long orgId) {
      OrgConfig config = find(orgId);
      return config == null ? null : (String) config.getAttribute("serviceName");
   }

   /** Makes the theme text (its English value, else its first) the organisation's service name. */
   public void setServiceName(Long textId, Long orgId, Connection connection) throws DatabaseException, SQLException {
      setText("serviceName", textId, orgId, connection);
   }

   /** Makes the theme text the name of the organisation's users. */
   public void setUserEntityName(Long textId, Long orgId, Connection connection) throws DatabaseException, SQLException {
      setText("userEntityName", textId, orgId, connection);
   }

   private void setText(String attribute, Long textId, Long orgId, Connection connection) throws DatabaseException, SQLException {
      Map<String, String> values = new java.util.LinkedHashMap<>();
      ThemeTextDao.readValues(textId, values, connection);
      OrgConfig config = new OrgConfig();
      config.setOrgId(orgId);
      config.setAttribute(attribute, values.containsKey("en") ? values.get("en") : values.values().stream().findFirst().orElse(null));
      try {
         save(config, connection);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot store the " + attribute + " of org " + orgId, e);
      }
   }

   /** The organisation's base URL (its OrgConfig's, else the server's). */
   public static String getBaseUrl(Long orgId) {
      OrgConfig config = find(orgId);
      return config != null && config.getBaseUrl() != null ? config.getBaseUrl() : AppContext.getInstance().getSetting("server.baseUrl");
   }

   /** The same as getBaseUrl. */
   public static String getServerUrl(Long orgId) {
      return getBaseUrl(orgId);
   }
}
