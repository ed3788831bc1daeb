package welroren.secsignersigg;

/** Deletes external users inactive longer than the user config allows. */
public class InactiveExtUserSchedule extends AbstractSchedule {
}
