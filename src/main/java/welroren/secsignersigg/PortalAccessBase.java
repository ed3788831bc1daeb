package welroren.secsignersigg;

/** The base of the signature portal's pages. */
public abstract class PortalAccessBase extends WorkflowAccessBase {
}
