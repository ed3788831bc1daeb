package welroren.secsignersigg;

/** The record type that the configuration framework pairs with SignUpConf entries; it has no members. */
public class SignUpConfRecord {
}
