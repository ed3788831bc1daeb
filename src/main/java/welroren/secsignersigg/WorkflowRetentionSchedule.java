package welroren.secsignersigg;

/** Applies the retention days of the workflow config. */
public class WorkflowRetentionSchedule extends AbstractSchedule {
}
