/*
 * Reads and updates OrgSchedule rows, always scoped to one organisation. A lookup fills an example
 * object with the name and org id and lets the inherited selectByExample match it. Enabling and
 * disabling share setEnabled, which updates only the row that matches both the id and the org id.
 * A schedule id given with the wrong organisation therefore changes nothing and fails.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.bo.OrgSchedule;

/** The organisations' schedules (table OrgSchedule): finds them by name and enables or disables them. */
public class ScheduleService extends ResponseReader<OrgSchedule> {

   public ScheduleService(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected OrgSchedule createEmptyEntity() {
      return new OrgSchedule();
   }

   /** The organisation's schedule of that name, or null. */
   public OrgSchedule findSchedule(String name, Long orgId, Connection conn) throws DatabaseException, SQLException {
      OrgSchedule example = new OrgSchedule();
      example.setName(name);
      example.setOrgId(orgId);
      return extractSingle(selectByExample(example, conn), "schedule", name, false);
   }

   public void enableSchedule(Long id, Long orgId, Connection conn) throws DatabaseException, SQLException {
      setEnabled(id, orgId, true, conn);
   }

   public void disableSchedule(Long id, Long orgId, Connection conn) throws DatabaseException, SQLException {
      setEnabled(id, orgId, false, conn);
   }

   /**
    * The values object carries only the enabled flag and the condition object only id and org id,
    * so no other column is touched.
    */
   private void setEnabled(Long id, Long orgId, boolean enabled, Connection conn) throws DatabaseException, SQLException {
      OrgSchedule values = new OrgSchedule();
      values.setEnabled(enabled);
      OrgSchedule condition = new OrgSchedule();
      condition.setId(id);
      condition.setOrgId(orgId);
      try {
         // Exactly one row must change; zero rows (an unknown id, or an id from another org)
         // becomes a DatabaseException with code 404.
         if (update(values, condition, conn) != 1) {
            throw new DatabaseException("Schedule with ID '" + id + "' of org " + orgId + " not found", 404, null);
         }
      } catch (DaoException e) {
         // A DaoException from the update is rewrapped, so callers handle only DatabaseException
         // and SQLException.
         throw new DatabaseException(e.getMessage(), e);
      }
   }
}
