package welroren.secsignersigg;

/** Deletes remote signature history older than its config allows. */
public class RemSigHistorySchedule extends AbstractSchedule {
}
