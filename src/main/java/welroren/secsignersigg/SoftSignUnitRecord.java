package welroren.secsignersigg;

/** The record type that the configuration framework pairs with SoftSignUnit entries; it has no members. */
public class SoftSignUnitRecord {
}
