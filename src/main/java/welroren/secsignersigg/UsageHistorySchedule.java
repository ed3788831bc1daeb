package welroren.secsignersigg;

/** Deletes usage history older than the user config allows. */
public class UsageHistorySchedule extends AbstractSchedule {
}
