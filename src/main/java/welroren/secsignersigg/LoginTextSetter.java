package welroren.secsignersigg;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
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
      OrgConfig condition = new OrgConfig();
      condition.setOrgId(config.getOrgId());
      try {
         if (dao.update(config, condition, connection) == 0) {
            dao.insert(config, connection);
         }
      } catch (SQLException e) {
         throw new DaoException("Cannot store the settings of org " + config.getOrgId() + ": " + e.getMessage(), e);
      }
   }
}
