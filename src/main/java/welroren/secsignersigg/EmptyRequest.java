package welroren.secsignersigg;

/**
 * Message without parameters of its own.
 */
public class EmptyRequest extends UserKeyedMessage {

    /**
     * Constructor
     * @param code Code of the Message
     * @param versionNumber versionNumber supported
     */
    public EmptyRequest(int code, int versionNumber) {
        // All fields come from UserKeyedMessage. This class adds none.
        super(code, versionNumber);
    }
}
