package welroren.secsignersigg;

/** The record type that the configuration framework pairs with SamlServiceProv entries; it has no members. */
public class SamlServiceProvRecord {
}
