package welroren.secsignersigg;

/** Another name of the server log, {@link Logger}. */
public final class AppLog extends Logger {
}
