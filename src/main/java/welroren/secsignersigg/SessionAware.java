package welroren.secsignersigg;

/** Marks a page that opens server sessions (createSession). */
public interface SessionAware {
}
