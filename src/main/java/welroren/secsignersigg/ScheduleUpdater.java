package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.bo.OrgSchedule;
import welroren.secpki.bo.RemSigHstryConf;
import welroren.user.bo.UserConfig;
import welroren.workflow.bo.WorkflowConf;

/**
 * Stateless, so the connection is passed into each method rather than injected. Each method turns
 * schedules on or off from a config and then syncs the registry.
 */
@ServiceComponent(server = ServerType.IDSERVER, scope = ScopeType.STATELESS)
public class ScheduleUpdater {
  
  @Inject
  private AppContext appContext;
  
  /**
   * The schedule service is fetched from DaoFactory on every call rather than held in a field.
   */
  private final ScheduleService getScheduleManager() {
    return DaoFactory.getDao(ScheduleService.class);
  }
  
  /**
   * Updates all necessary schedules after a user config is updated.
   * Checks to see whether these schedule instances have to be started or stopped.
   * 
   * @param userConfig new user configuration
   * @param connection connection object
   * @throws DatabaseException if any database error occurs
   * @throws SQLException if any SQL error occurs
   */
  public void updateUserConfigSchedules(@NotNull final UserConfig userConfig, final Connection connection)
      throws DatabaseException, SQLException {
    // The org id is required because every schedule lookup and toggle is done per organization.
    Objects.requireNonNull(userConfig, "Cannot check whether schedules must be started or "
        + "stopped. UserConfig is null.");
    Objects.requireNonNull(userConfig.getOrgId(), "Cannot check whether schedules must be "
        + "started or stopped. OrgId is null.");

    final Long orgId = userConfig.getOrgId();

    // schedule inactive users
    final ScheduleService scheduleService = getScheduleManager();
    OrgSchedule schedule = scheduleService.findSchedule(new InactiveProfileSchedule().getScheduleName(), orgId,
        connection);
    // A schedule missing for this organization is skipped, never created. The same holds for every
    // lookup below.
    if (schedule != null) {
      // A null, zero or negative value disables the schedule. For example, 0 disables it and 30
      // enables it.
      if (userConfig.getDelProfileAftrIna() != null && userConfig.getDelProfileAftrIna() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule inactive ext unit users
    schedule = scheduleService.findSchedule(new InactiveExtUserSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      if (userConfig.getDelExtUserAftrIna() != null && userConfig.getDelExtUserAftrIna() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule locking after inactivity
    schedule = scheduleService.findSchedule(new LockInactiveSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      if (userConfig.getLockAfterInactive() != null && userConfig.getLockAfterInactive() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule usage history
    schedule = scheduleService.findSchedule(new UsageHistorySchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      if (userConfig.getDltUsageHistOlder() != null && userConfig.getDltUsageHistOlder() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule trans history
    schedule = scheduleService.findSchedule(new TransHistorySchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      if (userConfig.getDltTransHistOlder() != null && userConfig.getDltTransHistOlder() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // Runs after all toggles, so the registry sees the final state. It also runs when no schedule
    // was found.
    ScheduleRegistry.syncSchedules(orgId, appContext, connection);
  }

  /**
   * Updates all necessary schedules after a workflow config is updated.
   * Checks to see whether these schedule instances have to be started or stopped.
   * 
   * @param workflowConf new workflow configuration
   * @param connection connection
   * @throws DatabaseException if any database error occurs
   * @throws SQLException if any SQL error occurs
   */
  public void updateWorkflowSchedules(@NotNull final WorkflowConf workflowConf, final Connection connection) 
      throws DatabaseException, SQLException {
    // The org id is required because every schedule lookup and toggle below is done per
    // organization.
    Objects.requireNonNull(workflowConf, "Cannot check whether schedules must be started or "
        + "stopped. WorkflowConfig is null.");
    Objects.requireNonNull(workflowConf.getOrgId(), "Cannot check whether schedules must be "
        + "started or stopped. OrgId is null.");

    final Long orgId = workflowConf.getOrgId();

    // schedule workflow deletion
    final ScheduleService scheduleService = getScheduleManager();
    OrgSchedule schedule = scheduleService.findSchedule(new WorkflowDeleteSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // Either field alone is enough. For example, 0 days and 6 hours enables deletion. These two
      // values are compared with no null check.
      if (workflowConf.getDeleteDays() > 0 || workflowConf.getDeleteHours() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule workflow lock
    schedule = scheduleService.findSchedule(new WorkflowLockSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // Only a positive lock day count enables the lock schedule. Zero or less disables it.
      if (workflowConf.getLockDays() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule flag
    schedule = scheduleService.findSchedule(new WorkflowFlagSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      if (workflowConf.getFlagDays() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule history
    schedule = scheduleService.findSchedule(new WorkflowHistorySchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // Either a positive day count or a positive count limit enables history cleanup. A null
      // value counts as not set.
      if ((workflowConf.getHistoryDays() != null && workflowConf.getHistoryDays() > 0) ||
          (workflowConf.getHistoryCount() != null && workflowConf.getHistoryCount() > 0)) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule retentions
    schedule = scheduleService.findSchedule(new WorkflowRetentionSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // A null or non-positive retention day count disables the retention schedule.
      if (workflowConf.getRetentionDays() != null && workflowConf.getRetentionDays() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // schedule archive
    schedule = scheduleService.findSchedule(new WorkflowArchiveSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // Either a positive day count or a positive count limit enables archiving. A null value
      // counts as not set.
      if ((workflowConf.getArchiveDays() != null && workflowConf.getArchiveDays() > 0) ||
          (workflowConf.getArchiveCount() != null && workflowConf.getArchiveCount() > 0)) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }
    
    // schedule signature images
    schedule = scheduleService.findSchedule(new SignatureImageSchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // All three conditions must hold. For example, the flag on with a reminder setting of 0
      // keeps the schedule disabled.
      if (workflowConf.isSettingEnabled("fixed_signature_image_enabled") &&
          workflowConf.getSettingValue("fixed_signature_images_activated_from_days") > 0 &&
          workflowConf.getSettingValue("fixed_signature_images_activated_from_days_reminder") > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // Syncs the registry once, after every workflow schedule has been toggled.
    ScheduleRegistry.syncSchedules(orgId, appContext, connection);
  }

  /**
   * Updates all necessary schedules after a remote signature history config is updated.
   * Checks to see whether these schedule instances have to be started or stopped.
   * @param remSigHistoryConf new remote signature history configuration
   * @param connection connection
   * @throws DatabaseException if any database error occurs
   * @throws SQLException if any SQL error occurs
   */
  @SuppressWarnings("nls")
  public void updateRemSigHistorySchedules(final RemSigHstryConf remSigHistoryConf,
      final Connection connection)
      throws DatabaseException, SQLException {
    // Same null checks as the other methods, although this parameter carries no @NotNull.
    Objects.requireNonNull(remSigHistoryConf, "Cannot check whether schedules must be started or "
        + "stopped. RemSigHstryConf is null.");
    Objects.requireNonNull(remSigHistoryConf.getOrgId(), "Cannot check whether schedules must be "
        + "started or stopped. OrgId is null.");

    final Long orgId = remSigHistoryConf.getOrgId();

    // schedule remote signature history
    final ScheduleService scheduleService = getScheduleManager();
    OrgSchedule schedule = scheduleService.findSchedule(new RemSigHistorySchedule().getScheduleName(), orgId,
        connection);
    if (schedule != null) {
      // A null or non-positive history day count disables the remote signature history schedule.
      if (remSigHistoryConf.getHistoryDays() != null && remSigHistoryConf.getHistoryDays() > 0) {
        scheduleService.enableSchedule(schedule.getId(), orgId, connection);
      } else {
        scheduleService.disableSchedule(schedule.getId(), orgId, connection);
      }
    }

    // Syncs the registry once, after the remote signature history schedule has been toggled.
    ScheduleRegistry.syncSchedules(orgId, appContext, connection);
  }
}
