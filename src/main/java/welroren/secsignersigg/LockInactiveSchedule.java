package welroren.secsignersigg;

/** Locks users inactive longer than the user config allows. */
public class LockInactiveSchedule extends AbstractSchedule {
}
