package welroren.secsignersigg;

/** The states of an eID identity verification. */
public enum EidStatus {
   STARTED, USER_OPENED_STARTING_PAGE, SUCCESSFUL, FAILED
}
