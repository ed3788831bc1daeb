package welroren.secsignersigg;

/** The outcome of a DocumentStorage's processing of a request. */
public class ProcessResult {
}
