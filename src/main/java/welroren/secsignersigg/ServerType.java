package welroren.secsignersigg;

/** The two server types that the program hosts. */
public enum ServerType {
   IDSERVER, SIGNATURE_PORTAL
}
