package welroren.secsignersigg;

/** Where a DocumentStorage keeps a document. */
public class StorageLocation {
}
