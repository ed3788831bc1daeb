package welroren.secsignersigg;

/** The login that made a SecSign ID: how, and through whom (e.g. the identity provider). */
public record LoginEvent(LoginEventType type, String description) {
}
