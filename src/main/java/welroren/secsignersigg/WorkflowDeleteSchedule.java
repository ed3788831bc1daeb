package welroren.secsignersigg;

/** Deletes workflows after the days and hours of the workflow config. */
public class WorkflowDeleteSchedule extends AbstractSchedule {
}
