package welroren.secsignersigg;

/**
 * Describes a generic client info message that contains a "Resource Descriptor" (user ID, key ID, reference id)
 * and no further fields.
 */
public class BasicUserKeyMessage extends UserKeyedMessage {
    /**
     * Carries only the base fields plus the user ID, key ID and optional reference ID.
     */
    public BasicUserKeyMessage(int messageType, int version) {
        super(messageType, version);
    }
}
