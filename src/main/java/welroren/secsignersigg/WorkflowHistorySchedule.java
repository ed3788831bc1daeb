package welroren.secsignersigg;

/** Prunes workflow history by the days or count of the workflow config. */
public class WorkflowHistorySchedule extends AbstractSchedule {
}
