package welroren.secsignersigg;

/** The record type that the configuration framework pairs with SmsProvConfig entries; it has no members. */
public class SmsProvConfigRecord {
}
