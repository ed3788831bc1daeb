package welroren.secsignersigg;

/** What a chat client tells about itself (ChatRequestHandler). */
public class ClientInfo {
}
