package welroren.secsignersigg;

/** The record type that the configuration framework pairs with SigAnnotation entries; it has no members. */
public class SigAnnotationRecord {
}
