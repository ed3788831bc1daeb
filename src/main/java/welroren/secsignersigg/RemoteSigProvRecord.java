package welroren.secsignersigg;

/** The record type that the configuration framework pairs with RemoteSigProv entries; it has no members. */
public class RemoteSigProvRecord {
}
