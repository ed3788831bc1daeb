package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.bo.OrgConfig;

/** One organisation as the program holds it: its settings, read once and kept until reloaded. */
public class Org {

   private final Long orgId;
   private OrgConfig config;

   Org(Long orgId) {
      this.orgId = orgId;
   }

   public Long getOrgId() {
      return orgId;
   }

   /** The organisation's settings (empty ones, with only the org id, when it has none stored). */
   public synchronized OrgConfig loadConfig(Connection connection) {
      if (config == null) {
         reloadConfig(connection);
      }
      return config;
   }

   /** Reads the organisation's settings again. */
   public synchronized void reloadConfig(Connection connection) {
      OrgConfig example = new OrgConfig();
      example.setOrgId(orgId);
      try {
         List<OrgConfig> found = DaoFactory.getDao(OrgConfigDao.class).findByExample(example, connection);
         config = found.isEmpty() ? example : found.get(0);
      } catch (SQLException e) {
         throw new IllegalStateException("Cannot read the settings of org " + orgId, e);
      }
   }
}
