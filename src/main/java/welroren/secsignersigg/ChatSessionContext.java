package welroren.secsignersigg;

/** The state of one chat session (ChatRequestHandler). */
public class ChatSessionContext {
}
