package welroren.secsignersigg;

/** What a DocumentStorage processes a request in. */
public class ProcessContext {
}
