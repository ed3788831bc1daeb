package welroren.secsignersigg;

/** Activates fixed signature images and reminds their owners. */
public class SignatureImageSchedule extends AbstractSchedule {
}
