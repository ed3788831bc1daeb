package welroren.secsignersigg;

/** Deletes the profiles of users inactive longer than the user config allows. */
public class InactiveProfileSchedule extends AbstractSchedule {
}
