package welroren.secsignersigg;

/** The record type that the configuration framework pairs with TrustedCA entries; it has no members. */
public class TrustedCARecord {
}
