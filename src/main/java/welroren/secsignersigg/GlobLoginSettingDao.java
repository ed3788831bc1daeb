/*
 * Reads and deletes GlobLoginSetting rows through the generic reader by example objects.
 * findByOrgId matches on the org id alone. delete builds a fresh example holding only the given
 * setting's id, so other attributes of the passed object play no part in the condition.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.GlobLoginSetting;

/** The organisations' global login settings. */
public class GlobLoginSettingDao extends ResponseReader<GlobLoginSetting> {

   public GlobLoginSettingDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected GlobLoginSetting createEmptyEntity() {
      return new GlobLoginSetting();
   }

   public List<GlobLoginSetting> findByOrgId(Long orgId, Connection conn) throws SQLException {
      GlobLoginSetting example = new GlobLoginSetting();
      example.setOrgId(orgId);
      return selectByExample(example, conn);
   }

   /** Deletes the setting by its id. */
   public void delete(GlobLoginSetting setting, Connection conn) throws DatabaseException, SQLException {
      GlobLoginSetting example = new GlobLoginSetting();
      example.setId(setting.getId());
      deleteByExample(example, conn);
   }
}
