package welroren.secsignersigg;

/** The caller of one request, as the container hands it to components. */
public class SessionContext {
}
