package welroren.secsignersigg;

/** Locks workflows after the lock days of the workflow config. */
public class WorkflowLockSchedule extends AbstractSchedule {
}
