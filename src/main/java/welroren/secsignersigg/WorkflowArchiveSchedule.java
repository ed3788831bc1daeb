package welroren.secsignersigg;

/** Archives workflows by the days or count of the workflow config. */
public class WorkflowArchiveSchedule extends AbstractSchedule {
}
