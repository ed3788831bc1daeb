/*
 * A user-keyed message with no fields of its own. It passes the message type and version to the
 * parent unchanged.
 */
package welroren.secsignersigg;

public class EmptyUserKeyedMessage extends UserKeyedMessage {
    public EmptyUserKeyedMessage(int clientMessageType, int transportVersion) {
        super(clientMessageType, transportVersion);
    }
}
