package welroren.secsignersigg;

/** Deletes transaction history older than the user config allows. */
public class TransHistorySchedule extends AbstractSchedule {
}
