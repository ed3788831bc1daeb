package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import welroren.bo.OrgSchedule;

/** The schedules that run per organisation: the names of its enabled OrgSchedule rows. */
public final class ScheduleRegistry {

   private static final Map<Long, Set<String>> RUNNING = new ConcurrentHashMap<>();

   private ScheduleRegistry() {
   }

   /** Takes the organisation's enabled schedules from the database as the ones that run. */
   public static void syncSchedules(Long orgId, AppContext context, Connection conn) throws SQLException {
      OrgSchedule example = new OrgSchedule();
      example.setOrgId(orgId);
      example.setEnabled(Boolean.TRUE);
      Set<String> names = new TreeSet<>();
      for (OrgSchedule schedule : new ScheduleService(context, new ReaderOptions()).selectByExample(example, conn)) {
         names.add(schedule.getName());
      }
      Set<String> before = RUNNING.put(orgId, names);
      if (!names.equals(before)) {
         Logger.info("Schedules of org " + orgId + " running: " + names);
      }
   }

   /** The names of the schedules that run for the organisation. */
   public static Set<String> getRunningSchedules(Long orgId) {
      return RUNNING.getOrDefault(orgId, Set.of());
   }
}
