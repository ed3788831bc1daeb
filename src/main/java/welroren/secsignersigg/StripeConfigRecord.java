package welroren.secsignersigg;

/** The record type that the configuration framework pairs with StripeConfig entries; it has no members. */
public class StripeConfigRecord {
}
