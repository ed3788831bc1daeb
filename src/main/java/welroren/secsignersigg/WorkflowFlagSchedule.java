package welroren.secsignersigg;

/** Flags workflows after the flag days of the workflow config. */
public class WorkflowFlagSchedule extends AbstractSchedule {
}
